/*
 * Buffers preference writes in memory and flushes them to the app's shared preferences on apply;
 * reads see buffered values before stored ones.
 */
package preferences2

import ru.dalretra.android.DalreTra
import ru.dalretra.mobile.data.Preferences

class DisposableBag : Preferences {
    private var pendingChanges: MutableMap<String, Any?>? = null

    override fun apply() {
        // The map is taken and cleared under the lock, so writes made during the flush go into a
        // new map.
        val pendingChanges = synchronized(this) {
            val pendingChanges = pendingChanges
            this.pendingChanges = null

            pendingChanges
        } ?: return

        val editor = DalreTra.getPreferences().edit()
        pendingChanges.forEach { (key, value) ->
            when (value) {
                // A null value removes the key; only the five listed types can be written.
                null -> editor.remove(key)
                is String -> editor.putString(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is Boolean -> editor.putBoolean(key, value)
                else -> throw UnsupportedOperationException("unsupported preferences value $value")
            }
        }
        editor.apply()
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: String): T = synchronized(this) {
        val pendingChanges = pendingChanges
        if (pendingChanges != null) {
            // A buffered null hides the stored value until the next apply.
            if (pendingChanges.containsKey(key)) {
                pendingChanges[key]
            } else {
                DalreTra.getPreferences().all[key]
            }
        } else {
            DalreTra.getPreferences().all[key]
        }
    } as T

    override fun set(key: String, value: Any?) = synchronized(this) {
        // The map is created on the first write; a repeated key keeps its latest value.
        val pendingChanges = pendingChanges ?: LinkedHashMap<String, Any?>().also {
            pendingChanges = it
        }

        pendingChanges[key] = value
    }
}
