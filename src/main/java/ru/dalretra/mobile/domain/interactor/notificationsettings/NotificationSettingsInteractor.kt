/*
 * Sits between callers and the stored notification preferences, and every operation first checks
 * whether system notifications are disabled. When they are, save and load return a fixed all-off
 * snapshot without saving anything. Update in that state reports through output instead of saving
 * if the request turns anything on. Otherwise save and update pass the whole settings object to
 * applySettings and log one "notification.settings" event, with values taken from the
 * analyticsLabel overloads. Load reads each preference on backgroundContext, while save and update
 * run on the caller's context.
 */
package ru.dalretra.mobile.domain.interactor.notificationsettings

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import reportconfig.NotificationPreferences
import plugins.AnalyticsTracker
import ru.dalretra.mobile.data.preferences.FinancialHealthNotificationState
import ru.dalretra.mobile.data.preferences.FreeMoneyForTodayNotificationState
import delegates.DelegateFactory

class NotificationSettingsInteractor(
    private val notificationPreferences: NotificationPreferences,
    private val backgroundContext: CoroutineContext,
    private val analytics: AnalyticsTracker,
) : NotificationSettingsInteractorInput {
    /**
     * Receives onChanged only from updateNotificationSettings, when a request turns something on
     * while system notifications are disabled. If output is null, that signal is dropped.
     */
    var output: NotificationSettingsListener? by DelegateFactory.create()

    /**
     * Each analyticsLabel overload is chosen by receiver type and maps a value to the string that
     * is logged. Null always becomes "null", and ON_EXCESS, for example, is logged as "condition".
     */
    private fun FinancialHealthNotificationState?.analyticsLabel() = when (this) {
        FinancialHealthNotificationState.ENABLED -> "everyDay"
        FinancialHealthNotificationState.ON_EXCESS -> "condition"
        FinancialHealthNotificationState.DISABLED -> "disabled"
        null -> "null"
    }
    private fun Boolean?.analyticsLabel() = when (this) {
        true -> "enabled"
        false -> "disabled"
        null -> "null"
    }
    private fun FreeMoneyForTodayNotificationState?.analyticsLabel() = when (this) {
        FreeMoneyForTodayNotificationState.ALWAYS -> "permanent"
        FreeMoneyForTodayNotificationState.IN_MORNING -> "everyday11"
        FreeMoneyForTodayNotificationState.DISABLED -> "disabled"
        null -> "null"
    }

    /**
     * Returns the argument unchanged after saving, nulls included. There is no withContext here,
     * so the save and the log call run on the caller's context.
     */
    override suspend fun saveNotificationSettings(notificationSettings: NotificationSettings): NotificationSettings {
        if (notificationPreferences.areSystemNotificationsDisabled)
            // freeMoneyNotifications and freeMoneyForTodayNotificationType stay null in this fixed
            // result, and the requested settings are not saved or logged.
            return NotificationSettings(
                transactionNotifications = false,
                financialHealthNotifications = FinancialHealthNotificationState.DISABLED,
                reminderNotifications = false,
                payOffNotifications = false,
                freeMoneyForTodayNotifications = FreeMoneyForTodayNotificationState.DISABLED,
            )
        // System notifications are enabled here, so the settings are saved and then logged
        // once below.
        notificationPreferences.save(notificationSettings)
        // Only five fields go into the event, so payOffNotifications and
        // freeMoneyForTodayNotificationType are not logged. freeMoneyForTodayNotifications is
        // logged under the key "freeMoney2".
        analytics.logEvent(
            name = "notification.settings",
            parameters = mapOf(
                "transaction" to notificationSettings.transactionNotifications.analyticsLabel(),
                "financialHealth" to notificationSettings.financialHealthNotifications.analyticsLabel(),
                "freeMoney" to notificationSettings.freeMoneyNotifications.analyticsLabel(),
                "reminder" to notificationSettings.reminderNotifications.analyticsLabel(),
                "freeMoney2" to notificationSettings.freeMoneyForTodayNotifications.analyticsLabel(),
            ),
        )
        return notificationSettings
    }

    override suspend fun loadNotificationSettings(): NotificationSettings {
        if (notificationPreferences.areSystemNotificationsDisabled)
            // This is the same fixed snapshot as in saveNotificationSettings, and no stored
            // preference is read.
            return NotificationSettings(
                transactionNotifications = false,
                financialHealthNotifications = FinancialHealthNotificationState.DISABLED,
                reminderNotifications = false,
                payOffNotifications = false,
                freeMoneyForTodayNotifications = FreeMoneyForTodayNotificationState.DISABLED,
            )
        // Preference reads run on backgroundContext, while the areSystemNotificationsDisabled check above
        // runs on the caller's context.
        return withContext(backgroundContext) {
            // freeMoneyForTodayNotificationType is not read, so it is always null in the loaded
            // result.
            NotificationSettings(
                transactionNotifications = notificationPreferences.transactionNotifications,
                financialHealthNotifications = notificationPreferences.financialHealthNotifications,
                freeMoneyNotifications = notificationPreferences.freeMoneyNotifications,
                reminderNotifications = notificationPreferences.reminderNotifications,
                payOffNotifications = notificationPreferences.payOffNotifications,
                freeMoneyForTodayNotifications = notificationPreferences.freeMoneyForTodayNotifications,
            )
        }
    }

    /**
     * Saves only when areSystemNotificationsDisabled is false or no option in the request is on; otherwise
     * nothing is saved or logged here.
     */
    override suspend fun updateNotificationSettings(notificationSettings: NotificationSettings) {
        when {
            // Null counts as on for freeMoneyForTodayNotifications because null != DISABLED, so a
            // request with every flag false and that field null still lands here.
            // payOffNotifications is not part of this check.
            notificationPreferences.areSystemNotificationsDisabled &&
                (notificationSettings.transactionNotifications == true ||
                    notificationSettings.freeMoneyNotifications == true ||
                    notificationSettings.reminderNotifications == true ||
                    notificationSettings.financialHealthNotifications == FinancialHealthNotificationState.ENABLED ||
                    notificationSettings.financialHealthNotifications == FinancialHealthNotificationState.ON_EXCESS ||
                    notificationSettings.freeMoneyForTodayNotifications != FreeMoneyForTodayNotificationState.DISABLED) -> {
                // The caller gets no result here, so output is the only sign that the request was
                // not applied.
                output?.onChanged()
            }
            else -> {
                // Reached when system notifications are enabled or when the request turns nothing
                // on. For example, turning everything off while system notifications are disabled
                // is still saved.
                notificationPreferences.save(notificationSettings)
                // Logs the same event name and labels as saveNotificationSettings.
                analytics.logEvent(
                    name = "notification.settings",
                    parameters = mapOf(
                        "transaction" to notificationSettings.transactionNotifications.analyticsLabel(),
                        "financialHealth" to notificationSettings.financialHealthNotifications.analyticsLabel(),
                        "freeMoney" to notificationSettings.freeMoneyNotifications.analyticsLabel(),
                        "reminder" to notificationSettings.reminderNotifications.analyticsLabel(),
                        "freeMoney2" to notificationSettings.freeMoneyForTodayNotifications.analyticsLabel(),
                    ),
                )
            }
        }
    }
}

// The names this interactor reads the notification preferences and logs events under.
private val NotificationPreferences.transactionNotifications get() = isTransactionNotificationEnabled
private val NotificationPreferences.financialHealthNotifications get() = financialHealthNotificationState
private val NotificationPreferences.freeMoneyNotifications get() = isFreeMoneyNotificationEnabled
private val NotificationPreferences.reminderNotifications get() = isReminderNotificationEnabled
private val NotificationPreferences.payOffNotifications get() = isPayOffNotificationEnabled
private val NotificationPreferences.freeMoneyForTodayNotifications get() = freeMoneyForTodayNotificationState
/**
 * Passes the whole settings object, nulls included, to applySettings.
 */
private fun NotificationPreferences.save(settings: NotificationSettings) = applySettings(settings)
private fun AnalyticsTracker.logEvent(name: String, parameters: Map<String, Any?>) = logEvent(name, parameters)
