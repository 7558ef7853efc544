/*
 * Reads and writes the user's notification settings on top of a key-value preference store,
 * implementing NotificationPreferences. Enum-valued settings are saved as ordinals and mapped back
 * with a bounds check that falls back to a default. On/off settings are stored as Booleans, and a
 * missing one is filled by a per-key default, one of them taken from remote config. applySettings
 * writes only the fields a NotificationSettings carries, logs analytics for the two
 * free-money-for-today settings and commits with preferences.apply(). The system-wide switch is
 * queried from NotificationManagerCompat, separately from any stored value.
 */
package app.notifications

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import prediction.FreeMoneyNotificationState
import plugins.AnalyticsTracker
import reportconfig.NotificationPreferences
import ru.dalretra.android.DalreTra
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.data.preferences.FinancialHealthNotificationState
import ru.dalretra.mobile.data.preferences.FreeMoneyForTodayNotificationState
import ru.dalretra.mobile.data.preferences.FreeMoneyForTodayNotificationType
import ru.dalretra.mobile.data.remoteconfig.RemoteConfigManager
import ru.dalretra.mobile.domain.interactor.notificationsettings.NotificationSettings

class NotificationSettingsStore(
    private val preferences: Preferences,
    private val context: Context,
    private val remoteConfigManager: RemoteConfigManager,
    private val analytics: AnalyticsTracker
) : NotificationPreferences {

    override val freeMoneyForTodayNotificationState: FreeMoneyForTodayNotificationState
        get() {
            val defaultId = FreeMoneyForTodayNotificationState.ALWAYS.ordinal
            // Read through DalreTra.getPreferences() with an int default, not through the injected
            // preferences that applySettings writes to.
            val id = DalreTra.getPreferences().getInt(
                "SETTINGS_FREE_MONEY_FOR_TODAY_NOTIFICATION",
                defaultId
            )
            // Only the upper bound is checked: with three states, a stored 5 falls back to ALWAYS,
            // while a stored 1 maps to values()[1].
            val validatedId = if (id < FreeMoneyForTodayNotificationState.values().size) {
                id
            } else {
                defaultId
            }
            return FreeMoneyForTodayNotificationState.values()[validatedId]
        }

    override val freeMoneyForTodayNotificationType: FreeMoneyForTodayNotificationType
        get() {
            val defaultId = FreeMoneyForTodayNotificationType.MONTH.ordinal
            // A missing key gives null and so the MONTH ordinal; the same bound check then guards
            // the index into the two types.
            val id = preferences.get("SETTINGS_FREE_MONEY_FOR_TODAY_NOTIFICATION_TYPE") as Int?
                ?: defaultId
            val validatedId = if (id < FreeMoneyForTodayNotificationType.values().size) {
                id
            } else {
                defaultId
            }
            return FreeMoneyForTodayNotificationType.values()[validatedId]
        }

    override val financialHealthNotificationState: FinancialHealthNotificationState
        get() {
            val defaultId = FinancialHealthNotificationState.ENABLED.ordinal
            val id = DalreTra.getPreferences().getInt(
                "SETTINGS_FINANCIAL_HEALTH_NOTIFICATION",
                defaultId
            )
            // Out-of-range ordinals fall back to ENABLED.
            val validatedId = if (id < FinancialHealthNotificationState.values().size) {
                id
            } else {
                defaultId
            }
            return FinancialHealthNotificationState.values()[validatedId]
        }

    /**
     * Each non-null field overwrites its key and each null field leaves the stored value
     * untouched, so a partial NotificationSettings changes only what it names.
     */
    override fun applySettings(settings: NotificationSettings) {
        settings.transactionNotifications?.let { preferences.set(TRANSACTION_NOTIFICATION_KEY, it) }
        settings.financialHealthNotifications?.let {
            preferences.set(
                "SETTINGS_FINANCIAL_HEALTH_NOTIFICATION",
                it.ordinal
            )
        }
        settings.freeMoneyNotifications?.let {
            preferences.set("SETTINGS_FREE_MONEY_NOTIFICATION", it)
            // This branch commits at once; the later writes in the method wait for the final
            // apply.
            preferences.apply()
        }
        settings.reminderNotifications?.let { preferences.set(REMINDER_NOTIFICATION_KEY, it) }
        settings.payOffNotifications?.let { preferences.set("SETTINGS_PAY_OFF_NOTIFICATION", it) }
        settings.freeMoneyForTodayNotifications?.let {
            preferences.set(
                "SETTINGS_FREE_MONEY_FOR_TODAY_NOTIFICATION",
                it.ordinal
            )
            // Logged only when this setting is part of the update, with each state mapped to its
            // analytics label.
            analytics.logEvent(
                "notification.settings",
                mapOf(
                    "freeMoney2" to when (it) {
                        FreeMoneyForTodayNotificationState.ALWAYS -> "permanent"
                        FreeMoneyForTodayNotificationState.IN_MORNING -> "everyday11"
                        FreeMoneyForTodayNotificationState.DISABLED -> "disabled"
                    }
                )
            )
        }
        settings.freeMoneyForTodayNotificationType?.let {
            preferences.set(
                "SETTINGS_FREE_MONEY_FOR_TODAY_NOTIFICATION_TYPE",
                it.ordinal
            )
            analytics.logEvent(
                "safetospend2.settings",
                mapOf("push_content" to when (it) {
                    FreeMoneyForTodayNotificationType.DAY -> "for_day"
                    FreeMoneyForTodayNotificationType.MONTH -> "for_month"
                })
            )
        }
        // Single commit for the writes queued above.
        preferences.apply()
    }

    override val isTransactionNotificationEnabled: Boolean
        get() = isNotificationEnabled(TRANSACTION_NOTIFICATION_KEY)

    override val isFreeMoneyNotificationEnabled: Boolean
        get() = isNotificationEnabled("SETTINGS_FREE_MONEY_NOTIFICATION")

    override val isReminderNotificationEnabled: Boolean
        get() = isNotificationEnabled(REMINDER_NOTIFICATION_KEY)

    override val isPayOffNotificationEnabled: Boolean
        get() = isNotificationEnabled("SETTINGS_PAY_OFF_NOTIFICATION")

    /**
     * Reflects the app-level system switch, independent of any value stored here.
     */
    override val areSystemNotificationsDisabled: Boolean
        get() = !NotificationManagerCompat.from(context).areNotificationsEnabled()

    /**
     * A stored Boolean wins; a missing key or a non-Boolean value makes the safe cast yield null
     * and defers to isDefaultEnabled.
     */
    fun isNotificationEnabled(id: String): Boolean {
        val preference = preferences.get(id) as? Boolean
        return preference ?: isDefaultEnabled(id)
    }

    private fun isDefaultEnabled(key: String): Boolean {
        return when (key) {
            // The transaction default follows the remote config smsPush flag, fetched on each call
            // that reaches here.
            TRANSACTION_NOTIFICATION_KEY -> remoteConfigManager.fetchConfig().smsPush
            REMINDER_NOTIFICATION_KEY -> false
            "SETTINGS_FREE_MONEY_NOTIFICATION" -> {
                // Reached when the free-money key holds no Boolean; the value is read as a String,
                // parsed through FreeMoneyNotificationState.fromJson, and a null result counts as
                // enabled.
                FreeMoneyNotificationState.fromJson(preferences.get("SETTINGS_FREE_MONEY_NOTIFICATION") as String?)?.isNotificationsEnabled()
                    ?: true
            }
            else -> true
        }
    }

    companion object {
        private const val TRANSACTION_NOTIFICATION_KEY = "SETTINGS_TRANSACTION_NOTIFICATION"
        private const val REMINDER_NOTIFICATION_KEY = "SETTINGS_TRANSACTION_REMINDER_NOTIFICATION"
        private const val AUTO_IMPORT_HOURS_KEY = "SETTINGS_AUTO_IMPORT_HOURS"
    }
}
