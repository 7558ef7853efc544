/*
 * Data for one notification covering several transactions. count gives the total, and transactions
 * holds the listed items; each item is either a single amount with category and comment or a
 * transfer with an outcome and an optional income amount.
 */
package ru.dalretra.mobile.domain.interactor.evtenex

import amount.Amount
import ru.dalretra.mobile.domain.service.transactionnotification.TransactionNotificationMarker

data class MultipleTransactionNotification(
        val count: Int,
        val transactions: List<NotificationItem>
) : TransactionNotificationMarker {
    sealed class NotificationItem {
        class TransactionItem(val isIncome: Boolean, val amount: Amount<*>, val categoryTitle: String?, val comment: String?) : NotificationItem()

        class TransferItem(val income: Amount<*>?, val outcome: Amount<*>) : NotificationItem()
    }
}
