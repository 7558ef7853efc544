/*
 * Reads and writes notification switches and an auto-import hour count in the settings store
 * returned by DalreTra.getSettings(). Each switch is a boolean stored under its id string. When a
 * switch is unset, getDefault picks a fallback for that id. getNotificationSettings wraps the two
 * known switches as NotificationDO pairs.
 */
package ru.dalretra.android.viper.data.preferences

import io.reactivex.Flowable

import ru.dalretra.android.DalreTra
import ru.dalretra.android.analytic.remote.config.RemoteConfigManager

class NotificationPreferences {

    data class NotificationDO(val id: String, val isEnabled: Boolean)

    companion object {
        val SETTINGS_TRANSACTION_NOTIFICATION = "SETTINGS_TRANSACTION_NOTIFICATION"
        val SETTINGS_TRANSACTION_REMINDER_NOTIFICATION = "SETTINGS_TRANSACTION_REMINDER_NOTIFICATION"
        val SETTINGS_AUTO_IMPORT_HOURS = "SETTINGS_AUTO_IMPORT_HOURS"
    }

    fun enableNotification(id: String, enable: Boolean) {
        DalreTra.getSettings().edit().putBoolean(id, enable).apply()
    }

    fun checkNotification(id: String): Boolean = DalreTra.getSettings().getBoolean(id, getDefault(id))

    /**
     * Any id not listed falls back to true, the same as the reminder switch.
     */
    private fun getDefault(id: String): Boolean {
        return when (id) {
            SETTINGS_TRANSACTION_NOTIFICATION -> {
                // On only when remote config's smsPush equals exactly "enabled"; any other value
                // gives false.
                RemoteConfigManager.getParams().smsPush == "enabled"
            }
            SETTINGS_TRANSACTION_REMINDER_NOTIFICATION -> {
                true
            }
            else -> {
                true
            }
        }
    }

    /**
     * Emits the transaction switch and then the reminder switch, then completes; values are read
     * once, at call time.
     */
    fun getNotificationSettings(): Flowable<NotificationDO> {
        return Flowable.just(
                getNotification(SETTINGS_TRANSACTION_NOTIFICATION),
                getNotification(SETTINGS_TRANSACTION_REMINDER_NOTIFICATION)
        )
    }

    private fun getNotification(id: String): NotificationDO {
        return NotificationDO(id, checkNotification(id))
    }

    fun getAutoImportHours(): Int {
        // Returns -1 when no hour count has been stored yet.
        return DalreTra.getSettings().getInt(SETTINGS_AUTO_IMPORT_HOURS, -1)
    }

    fun setAutoimportHours(hours: Int) {
        DalreTra.getSettings().edit().putInt(SETTINGS_AUTO_IMPORT_HOURS, hours).apply()
    }
}
