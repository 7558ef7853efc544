/*
 * Serves a remote configuration from a local cache and refetches it from the API when the cache is
 * older than a day, announcing new data with a ConfigChangedEvent. Cache access is guarded by the
 * manager's own lock. Fetches run only on a lazily started handler thread. Main-thread callers get
 * the stored config at once while a refresh is queued; other threads wait up to a timeout for the
 * fetch and then reread the cache.
 */
package ru.dalretra.android.data.remoteconfig

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import app.changes.ConfigChangedEvent
import app.remoteconfig.RemoteConfigCache
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import ru.dalretra.android.DalreTra
import ru.dalretra.mobile.data.remoteconfig.RemoteConfig
import ru.dalretra.mobile.data.remoteconfig.RemoteConfigManager
import ru.dalretra.mobile.data.repository.DalreTraAPI
import ru.dalretra.mobile.platform.DateFactory

class RemoteConfigManagerImpl(
    private val cache: RemoteConfigCache,
    private val dalreTraApi: DalreTraAPI
) : RemoteConfigManager {

    // 1 day
    private val cacheMaxAgeSeconds = 60 * 60 * 24

    // 5 minutes
    private val retryAfterSeconds = 60 * 5
    private val defaultConfig = RemoteConfig.default()
    private val fetchTimeoutMillis = 5000L
    /**
     * The thread starts on first use and is never quit, so every later post reuses one looper and
     * fetches run one at a time.
     */
    private val updateHandler by lazy {
        val thread = HandlerThread("ru.dalretra.remoteconfig.update")
        thread.start()
        Handler(thread.looper)
    }

    override fun fetchConfig() = loadConfig(fetchTimeoutMillis)

    override fun fetchConfig(timeoutMillis: Long) = loadConfig(timeoutMillis)

    /**
     * Clears the change time, then posts the change event without fetching anything.
     */
    override fun invalidate() {
        synchronized(this) {
            cache.clearCacheChangedTime()
        }
        postUpdate()
    }

    override fun reset() {
        synchronized(this) {
            cache.clear()
        }
    }

    private fun loadConfig(timeoutMillis: Long): RemoteConfig {
        // Takes freshness and config under one lock so both describe the same cache state.
        val (validCache, storedConfig) = synchronized(this) {
            isCacheFresh() to (cache.getConfig() ?: defaultConfig)
        }

        // The main thread must not block, so it may get a stale or default config; newer data
        // arrives only through the posted event.
        return if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!validCache) {
                refresh(true, timeoutMillis)
            }
            storedConfig
        } else {
            if (validCache) {
                storedConfig
            } else {
                // If the wait times out, this rereads the old or default config.
                refresh(false, timeoutMillis)
                synchronized(this) {
                    cache.getConfig() ?: defaultConfig
                }
            }
        }
    }

    private fun isCacheFresh(): Boolean {
        // This difference is compared against cacheMaxAgeSeconds, so the stored time must be in
        // seconds.
        val timeSinceCacheChanged = DateFactory.now() - cache.getCacheChangedTime()
        return timeSinceCacheChanged <= cacheMaxAgeSeconds
    }

    private fun postUpdate() {
        updateHandler.post(Companion::postConfigChangedEvent)
    }

    private fun fetchAndStore(timeoutMillis: Long): Boolean {
        // Queued refreshes can run after an earlier one already saved a config, so they recheck
        // and skip the network call.
        val validCache = synchronized(this) { isCacheFresh() }
        if (validCache) {
            return false
        }

        val config = dalreTraApi.fetchUserSettings(timeoutMillis)
        if (config != null) {
            synchronized(this) {
                cache.saveConfig(config)
            }
            return true
        } else {
            // Evaluates to 300 - 86400 = -86100 seconds.
            val postpone = retryAfterSeconds - cacheMaxAgeSeconds
            cache.postponeCacheChange(postpone)
            return false
        }
    }

    private fun refresh(inBackground: Boolean, timeoutMillis: Long) {
        if (inBackground) {
            updateHandler.post { runRefreshInBackground(this, timeoutMillis) }
            return
        }

        val configChanged = Ref.BooleanRef()
        // Waits at most timeoutMillis. If the runnable has not started yet, removeCallbacks drops
        // it, so a timed-out request does not fetch later.
        if (Looper.myLooper() != updateHandler.looper) {
            val latch = CountDownLatch(1)
            val updateRunnable = Runnable { runFetchAndSignal(configChanged, this, timeoutMillis, latch) }
            updateHandler.post(updateRunnable)
            latch.await(timeoutMillis, TimeUnit.MILLISECONDS)
            updateHandler.removeCallbacks(updateRunnable)
        } else {
            // Already on the handler thread, so the fetch runs inline; posting and waiting here
            // would block the thread on its own queue.
            synchronized(updateHandler) {
                configChanged.element = fetchAndStore(timeoutMillis)
            }
            if (configChanged.element) {
                postUpdate()
            }
        }
    }

    private companion object {
        fun postConfigChangedEvent() {
            DalreTra.getEventBus().post(ConfigChangedEvent())
        }

        fun runRefreshInBackground(manager: RemoteConfigManagerImpl, timeoutMillis: Long) {
            manager.refresh(false, timeoutMillis)
        }

        fun runFetchAndSignal(
            shouldNotify: Ref.BooleanRef,
            manager: RemoteConfigManagerImpl,
            timeoutMillis: Long,
            latch: CountDownLatch
        ) {
            shouldNotify.element = manager.fetchAndStore(timeoutMillis)
            if (shouldNotify.element) {
                manager.postUpdate()
            }
            // Counting down last lets the waiting caller reread the cache only after the save.
            latch.countDown()
        }
    }
}
