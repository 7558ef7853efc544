/*
 * Converts transaction, transfer, plugin sync, SMS and sync-id notifications into localized
 * NotificationModel objects and passes each one to a NotificationManager for display.
 * showNotification is the entry point for these events. It switches on the concrete notification
 * type and calls the private builders for titles, texts, masked amounts and charts. Every string
 * comes from LocalizedStrings by key, so the builders only choose keys and arguments.
 * showConnectionError is a separate path that reports a failed connection with a text-only model.
 */
package ru.dalretra.mobile.presentation.view.evtenex

import app.budget.Instrument2 as Instrument
import amount.Amount
import reportconfig.NotificationManager
import reportconfig.NotificationModel
import ru.dalretra.mobile.domain.interactor.evtenex.MultipleTransactionNotification
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.domain.service.transactionnotification.PluginNotification
import ru.dalretra.mobile.domain.service.transactionnotification.SmsNotification
import ru.dalretra.mobile.domain.service.transactionnotification.SyncIdsNotification
import ru.dalretra.mobile.domain.service.transactionnotification.TagNotification
import ru.dalretra.mobile.domain.service.transactionnotification.TransactionNotificationMarker
import ru.dalretra.mobile.domain.service.transactionnotification.TransferNotification
import ru.dalretra.mobile.platform.DateFactory
import ru.dalretra.mobile.platform.DateFormatter
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.format
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.notification.NotificationChart
import kotlin.math.max
import kotlin.math.min

/**
 * Holds no mutable state, and both injected collaborators are used on every call, so one instance
 * can serve repeated notifications.
 */
class EvteNexView(private val resources: LocalizedStrings, private val notificationManager: NotificationManager) {
    /**
     * Clamps the percent to -100..100 before using it both as the chart value and to pick the
     * level, so 250 is drawn and rated as 100. Income is NORMAL only at 15 or more below the mean
     * and GOOD otherwise. Spending is GOOD below 15, NORMAL from 15 to 30 inclusive and BAD above
     * 30, so 42 gives BAD.
     */
    private fun buildCompareToMeanChart(percent: Decimal, isIncome: Boolean): NotificationChart.CompareToMeanChart {
        val p = if (percent.signum() >= 0) {
            min(percent.toDouble(), 100.0)
        } else {
            max(percent.toDouble(), -100.0)
        }
        return NotificationChart.CompareToMeanChart(p, when {
            isIncome -> when {
                p <= -15 -> NotificationChart.CompareToMeanChart.Level.NORMAL
                else -> NotificationChart.CompareToMeanChart.Level.GOOD
            }
            else -> when {
                p < 15 -> NotificationChart.CompareToMeanChart.Level.GOOD
                p > 30 -> NotificationChart.CompareToMeanChart.Level.BAD
                else -> NotificationChart.CompareToMeanChart.Level.NORMAL
            }
        })
    }

    /**
     * Passes the four budget percentages as doubles, by position, in the order residue, blocked,
     * overspent, month, so this order must match RangeChart's parameters.
     */
    private fun buildBudgetChart(data: TagNotification.BudgetData): NotificationChart.RangeChart {
        return NotificationChart.RangeChart(
                data.residuePercent.toDouble(),
                data.blockedPercent.toDouble(),
                data.overspentPercent.toDouble(),
                data.monthPercent.toDouble()
        )
    }

    /**
     * Builds the amount text for one batch item. Income transactions get an explicit "+", and
     * other transactions keep the amount's own formatting. A transfer shows "outcome → income"
     * only when an income amount exists, otherwise just the outgoing amount.
     */
    private fun formatChange(item: MultipleTransactionNotification.NotificationItem): String {
        return when (item) {
            is MultipleTransactionNotification.NotificationItem.TransactionItem -> {
                (if (item.isIncome) "+" else "") + item.amount.format()
            }
            is MultipleTransactionNotification.NotificationItem.TransferItem -> {
                item.income?.let {
                    "${item.outcome.format()} → ${it.format()}"
                } ?: item.outcome.format()
            }
        }
    }

    // Hides the amount behind asterisks, keeping only the currency symbol
    private fun formatMaskedAmount(amount: Amount<*>, isVisible: Boolean): String {
        // The tag total is masked this way for unpaid accounts, so the currency shows but the
        // figure does not; the non-breaking space keeps "***" and the symbol together.
        return if (isVisible) amount.format() else "***\u00A0${amount.instrument.symbol}"
    }

    /**
     * Builds the body of the report mail for an unrecognized SMS, with the sender on the first
     * line and the message text on the second.
     */
    private fun buildSenderAndText(notification: SmsNotification): String {
        return "Sender: ${notification.sender}\nText: ${notification.text}"
    }

    /**
     * With one plugin, only the localized finish phrase is returned, with no name in it. With
     * several, the names joined by joinWithAnd come before the phrase and a period is appended.
     */
    private fun buildFinishTitle(notification: PluginNotification): String {
        val plugins = notification.plugins
        return if (plugins.size == 1) {
            resources.getString("evteNex_finishNotification_title")
        } else {
            "${joinWithAnd(plugins)} ${resources.getString("evteNex_finishNotification_title")}."
        }
    }

    /**
     * With one plugin, its name goes straight into the text. Any other count wraps a quantity
     * string that receives size twice, once to choose the plural form and once as the format
     * argument: 3 selects the form for three and inserts 3.
     */
    private fun buildSynchronizedTitle(notification: PluginNotification): String {
        val plugins = notification.plugins
        return when (val size = plugins.size) {
            1 -> resources.getString("plugins_synchronizedOne", plugins.first())
            else -> resources.getString(
                    "plugins_synchronizedMore",
                    resources.getQuantityString("plugins_synchronizedBank", size, size)
            )
        }
    }

    /**
     * Only the first sync id is shown, and an empty list passes an empty argument instead of
     * failing.
     */
    private fun buildUnknownAccountText(notification: SyncIdsNotification): String {
        return resources.getString("evteNex_unknownAccountNotificationText", notification.syncId.firstOrNull() ?: "")
    }

    /**
     * The argument is not read, so every unrecognized SMS gets the same fixed text; the sender and
     * text travel only in the action payload.
     */
    private fun buildUnknownFormatText(notification: SmsNotification): String {
        return resources.getString("evteNex_unknownFormatNotificationText")
    }

    /**
     * The unknown-account and unknown-format cases share this failure title key, and the argument
     * is not read.
     */
    private fun buildUnknownAccountTitle(notification: SyncIdsNotification): String {
        return resources.getString("evteNex_failureNotificationTitle")
    }

    private fun buildUnknownFormatTitle(notification: SmsNotification): String {
        return resources.getString("evteNex_failureNotificationTitle")
    }

    // Joins all but the last plugin, drops the trailing comma and appends the last one with a localized "and"
    private fun joinWithAnd(plugins: Collection<String>): String {
        // For ["A", "B", "C"] with limit 2, joinToString still writes the separator before it
        // stops and then appends the empty truncation marker, giving "A, B, ". Removing index 4
        // leaves "A, B ", and the localized phrase with "C" follows.
        val joined = plugins.joinToString(limit = plugins.size - 1, truncated = "")
        return joined.removeRange(joined.length - 2, joined.length - 1) + resources.getString("plugins_synchronizedAnd", plugins.last())
    }

    fun showNotification(notification: TransactionNotificationMarker) {
        val model: NotificationModel = when (notification) {
            is TagNotification -> {
                // Both the plain and the compare-to-mean income types count as income; every other
                // type, budgeted included, is treated as spending for keys, sign and chart level.
                val isIncome = notification.type == TagNotification.Type.INCOME || notification.type == TagNotification.Type.INCOME_TO_MEAN
                val tagTitle = notification.tagTitle ?: resources.getString("tag_withoutTag")
                val month = notification.month
                // A period starting on day 1 is named by its calendar month through a key reduced
                // by one, so month 3 gives "month_in_2". Any other start day is shown as a start
                // date, with the month likewise reduced by one for DateFactory.
                val monthTitle = if (month.day == 1) {
                    resources.getString("month_in_${month.month - 1}")
                } else {
                    resources.getString("period_from", DateFormatter("d MMMM").format(DateFactory.create(month.year, month.month - 1, month.day)))
                }
                // These three arguments are spread first into every text key below, so each of
                // those strings takes the tag title, period and masked total as its leading
                // placeholders.
                val args = arrayOf(
                        tagTitle,
                        monthTitle,
                        formatMaskedAmount(notification.tagTotal, notification.isPaidAccount)
                )
                // When an origin amount exists it comes first and the posted amount follows in
                // parentheses: origin 10 and posted 900 give "10 (900)" in their formatted forms.
                val posted: String = notification.origin?.let {
                    "${it.format()} (${notification.posted.format()})"
                } ?: notification.posted.format()
                // For unpaid accounts, "*" replaces the detailed figure (percent or residue) in
                // the text and a localized pay-to-see-more sentence is appended. Paid accounts get
                // the real figure and no suffix.
                val asteriskOrNull = if (notification.isPaidAccount) null else "*"
                val asteriskSign = if (notification.isPaidAccount) "" else " ${resources.getString("transactionNotification_payToGetFull")}"
                // Income amounts get a "+" prefix, and the payee, when present, is appended after
                // a comma outside the localized title.
                val title = resources.getString("transactionNotification_title", if (isIncome) "+$posted" else posted, tagTitle) + (if (notification.payee == null) "" else ", ${notification.payee}")
                val text = when (notification.type) {
                    TagNotification.Type.INCOME, TagNotification.Type.OUTCOME -> {
                        val key = if (isIncome) "transactionNotification_income" else "transactionNotification_outcome"
                        // A percent below 1 is shown as "< 1" instead of a formatted number, so
                        // 0.4 gives "< 1"; the total after it is masked under the same
                        // paid-account rule.
                        resources.getString(
                                key, *args,
                                asteriskOrNull
                                        ?: (if (notification.percent < Decimal(1)) "< 1" else notification.percent.format(Decimal.ZERO)),
                                formatMaskedAmount(notification.total, notification.isPaidAccount))
                    }
                    TagNotification.Type.OUTCOME_BUDGETED -> {
                        // Budgeted notifications are expected to carry budget data; the !! throws
                        // when it is absent.
                        val budget = notification.budgetData!!
                        // Only a strictly positive residue counts as within budget; a zero or
                        // negative residue selects the overspending text.
                        val key = if (budget.residue.signum() > 0) {
                            "transactionNotification_budgeted"
                        } else {
                            "transactionNotification_budgetedOverspending"
                        }
                        resources.getString(key, *args, asteriskOrNull ?: budget.residue.format(Decimal.ZERO))
                    }
                    else -> {
                        // Covers the remaining types, including both to-mean types. The figure is
                        // the absolute percent, and a separate more/less word carries the
                        // direction, with zero counted as less.
                        val key = if (isIncome) "transactionNotification_incomeToMean" else "transactionNotification_outcomeToMean"
                        resources.getString(
                                key, *args, asteriskOrNull
                                ?: notification.percent.abs().format(Decimal.ZERO),
                                resources.getString(if (notification.percent.signum() > 0) "transactionNotification_more" else "transactionNotification_less"))
                    }
                }
                // The paywall suffix goes right after the main text and before the line break, and
                // the account line with its available balance always follows, unmasked.
                val bodyText = "$text$asteriskSign\n" +
                        resources.getString("transactionNotification_accountInfo", notification.accountTitle, notification.accountAvailable.format())
                // The edit_tag action carries the transaction id in its payload. Only the to-mean
                // types get a comparison chart, and only budgeted spending gets a range chart,
                // which reads budgetData again under the same non-null rule.
                NotificationModel(title, bodyText, action = "edit_tag", payload = mapOf("transaction_id" to notification.transaction),
                        chart = when (notification.type) {
                            TagNotification.Type.INCOME_TO_MEAN,
                            TagNotification.Type.OUTCOME_TO_MEAN -> buildCompareToMeanChart(notification.percent, isIncome)
                            TagNotification.Type.OUTCOME_BUDGETED -> buildBudgetChart(notification.budgetData!!)
                            else -> null
                        }
                )
            }
            is TransferNotification -> {
                // Shows the incoming amount first, with the outgoing one in parentheses, when both
                // exist; otherwise just the outgoing amount.
                val amount = notification.income?.let {
                    "${it.format()} (${notification.outcome.format()})"
                } ?: notification.outcome.format()
                // A non-null savings amount switches the body to the savings text with that
                // amount; otherwise the plain transfer text names only the two accounts. No action
                // or payload is passed.
                NotificationModel(
                        resources.getString("transactionNotification_transferTitle", amount),
                        notification.savings?.let { savings ->
                            resources.getString("transactionNotification_savings",
                                    notification.outcomeAccountTitle, notification.incomeAccountTitle,
                                    savings.format()
                            )
                        } ?: resources.getString("transactionNotification_transfer",
                                notification.outcomeAccountTitle, notification.incomeAccountTitle
                        )
                )
            }
            is MultipleTransactionNotification -> {
                // The title count comes from notification.count, while the body lists every entry
                // of transactions joined by the default comma separator.
                val title = resources.getString("transactionNotification_multiple", notification.count)
                val amounts = notification.transactions.joinToString(transform = ::formatChange)
                // Each expanded line starts with the same change text as the summary. Transactions
                // add the category, or the without-tag label, and a comment only when it is
                // non-empty; transfers add the localized transfer word.
                val details = notification.transactions.map {
                    when (it) {
                        is MultipleTransactionNotification.NotificationItem.TransactionItem -> {
                            "${formatChange(it)}, ${it.categoryTitle
                                    ?: resources.getString("tag_withoutTag")}${it.comment?.takeUnless { comment -> comment.isEmpty() }?.let { comment -> ", $comment" }
                                    ?: ""}"
                        }
                        is MultipleTransactionNotification.NotificationItem.TransferItem -> {
                            "${formatChange(it)}, ${resources.getString("transfer")}"
                        }
                    }
                }
                NotificationModel(title, amounts, lines = details)
            }
            is PluginNotification -> {
                val title = buildSynchronizedTitle(notification)
                val text = buildFinishTitle(notification)
                NotificationModel(title, text)
            }
            is SmsNotification -> {
                val title = buildUnknownFormatTitle(notification)
                val text = buildUnknownFormatText(notification)
                // The payload carries a prefilled mail subject and body plus the raw sender and
                // text, for the handler of the report action.
                NotificationModel(title, text, action = "report_unrecognized_notification",
                        payload = hashMapOf(
                                "mail_subject" to "Unknown format",
                                "mail_text" to buildSenderAndText(notification),
                                "sender" to notification.sender,
                                "text" to notification.text
                        )
                )
            }
            is SyncIdsNotification -> {
                val title = buildUnknownAccountTitle(notification)
                val text = buildUnknownAccountText(notification)
                NotificationModel(title, text)
            }
            else -> {
                // Any other marker implementation stops here with an exception, so nothing is
                // shown for it.
                throw UnsupportedOperationException("unsupported notification $notification")
            }
        }
        // Reached only after a model was built, so each call that does not throw shows exactly one
        // notification.
        notificationManager.show(model)
    }

    fun showConnectionError(connectionTitle: String, status: Connection.Status) {
        // A keychain failure gets its own message without the connection name; every other status
        // shares the generic text that names the connection.
        val message = when (status) {
            Connection.Status.KEYCHAIN_ERROR -> resources.getString("evteNex_keychainError")
            else -> resources.getString("evteNex_error", connectionTitle)
        }
        // Only the text is set; title, action and payload fall back to NotificationModel's
        // defaults.
        notificationManager.show(NotificationModel(text = message))
    }
}
