package reportconfig

import ru.dalretra.mobile.data.preferences.FinancialHealthNotificationState
import ru.dalretra.mobile.data.preferences.FreeMoneyForTodayNotificationState
import ru.dalretra.mobile.data.preferences.FreeMoneyForTodayNotificationType
import ru.dalretra.mobile.domain.interactor.notificationsettings.NotificationSettings

/**
 * The user's notification settings; NotificationSettingsStore keeps them in the Preferences.
 */
interface NotificationPreferences {
    val freeMoneyForTodayNotificationState: FreeMoneyForTodayNotificationState
    val freeMoneyForTodayNotificationType: FreeMoneyForTodayNotificationType
    val financialHealthNotificationState: FinancialHealthNotificationState
    val isTransactionNotificationEnabled: Boolean
    val isFreeMoneyNotificationEnabled: Boolean
    val isReminderNotificationEnabled: Boolean
    val isPayOffNotificationEnabled: Boolean
    val areSystemNotificationsDisabled: Boolean

    fun applySettings(settings: NotificationSettings)
}
