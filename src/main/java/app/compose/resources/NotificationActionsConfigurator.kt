/*
 * Registers five notification categories with the given manager in one updateCategories call,
 * attaching one action button to two of them.
 */
package app.compose.resources

import reportconfig.NotificationAction
import reportconfig.NotificationChannel
import reportconfig.NotificationManager

class NotificationActionsConfigurator {
    /**
     * Holds no state, so calling configure again sends the same five channels.
     */
    fun configure(notificationManager: NotificationManager) {
        // The three channels without actions take NotificationChannel's default for that
        // parameter; the edit_tag channel and its action share one id string.
        notificationManager.updateCategories(
            listOf(
                NotificationChannel(
                    id = "edit_tag",
                    actions = listOf(
                        NotificationAction(
                            id = "edit_tag",
                            name = "transactionNotification_editTransactionAction"
                        )
                    )
                ),
                NotificationChannel(
                    id = "open_free_money"
                ),
                NotificationChannel(
                    id = "report_unrecognized_notification"
                ),
                NotificationChannel(
                    id = "open_smart_budget",
                    actions = listOf(
                        NotificationAction(
                            id = "smart_budget_settings",
                            name = "smartBudget_notificationSettingsAction"
                        )
                    )
                ),
                NotificationChannel(
                    id = "open_timeline"
                )
            )
        )
    }
}
