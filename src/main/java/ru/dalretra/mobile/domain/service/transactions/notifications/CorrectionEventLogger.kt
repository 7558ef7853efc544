/*
 * Sends analytics events for clicks on a balance-correction notification. Both public track
 * methods pass a fixed action code and the diff given at construction to logEvent. logEvent builds
 * one event with the account id, a source label taken from the diff type, and a plugin id.
 */
package ru.dalretra.mobile.domain.service.transactions.notifications

import plugins.AnalyticsTracker

class CorrectionEventLogger(
    private val accountBalanceDiff: PendingBalanceDiffNotification.AccountBalanceDiff,
    private val analytics: AnalyticsTracker,
) {

    private fun logEvent(
        action: String,
        diff: PendingBalanceDiffNotification.AccountBalanceDiff,
    ) {
        analytics.track(
            "correction_event.click",
            mapOf(
                "action" to action,
                "account_id" to diff.accountId,
                "source" to when (diff.type) {
                    PendingBalanceDiffNotification.Type.SMS -> "sms"
                    PendingBalanceDiffNotification.Type.MANUAL -> "user"
                    PendingBalanceDiffNotification.Type.PENDING -> "plugin"
                },
                "plugin" to when (diff.type) {
                    PendingBalanceDiffNotification.Type.SMS -> null
                    else -> diff.pluginId
                },
            )
        )
    }

    fun trackAddTransaction() {
        logEvent(
            action = "add_tr",
            diff = accountBalanceDiff,
        )
    }

    fun trackUpdateBalance() {
        logEvent(
            action = "update_bal",
            diff = accountBalanceDiff,
        )
    }
}
