/*
 * Keeps one RemoteConfig in preferences as a JSON string, with a timestamp under a second key. It
 * also holds an in-memory copy, so getConfig reads and decodes preferences only until a config is
 * found. saveConfig writes both keys and the memory copy. clear removes all three.
 */
package app.remoteconfig

import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.data.remoteconfig.RemoteConfig
import ru.dalretra.mobile.platform.DateFactory
import ru.dalretra.mobile.platform.Json

class RemoteConfigCache(
    private val preferences: Preferences
) {

    private val dataKey = "SETTINGS_REMOTE_CONFIG_DATA"
    private val cacheChangedKey = "SETTINGS_REMOTE_CONFIG_CACHE_CHANGED"

    /**
     * Filled lazily by getConfig or directly by saveConfig. While it is null, each getConfig call
     * reads preferences again.
     */
    private var cachedConfig: RemoteConfig? = null

    fun clear() {
        preferences.set(cacheChangedKey, null)
        preferences.set(dataKey, null)
        preferences.apply()
        cachedConfig = null
    }

    fun getCacheChangedTime(): Long {
        // Returns 0 when the key is unset or holds a value that is not a Long.
        return preferences.get<Any?>(cacheChangedKey) as? Long ?: 0L
    }

    fun getConfig(): RemoteConfig? {
        if (cachedConfig == null) {
            cachedConfig = loadConfig()
        }
        return cachedConfig
    }

    /**
     * Leaves the stored config and the in-memory copy in place.
     */
    fun clearCacheChangedTime() {
        preferences.set(cacheChangedKey, null)
        preferences.apply()
    }

    fun postponeCacheChange(cacheChangeShiftMillis: Int) {
        // Stores a time ahead of now, so getCacheChangedTime can later return a future value; with
        // now at 1000 and a shift of 500, it stores 1500.
        preferences.set(cacheChangedKey, DateFactory.now() + cacheChangeShiftMillis)
        preferences.apply()
    }

    fun saveConfig(config: RemoteConfig) {
        preferences.set(
            dataKey,
            Json.encode(RemoteConfig.serializer(), config)
        )
        preferences.set(
            cacheChangedKey,
            DateFactory.now()
        )
        preferences.apply()
        cachedConfig = config
    }

    private fun loadConfig(): RemoteConfig? {
        // Returns null when nothing is stored or the stored value is not a String.
        val data = preferences.get<Any?>(dataKey) as? String ?: return null
        return Json.decode(RemoteConfig.serializer(), data)
    }
}
