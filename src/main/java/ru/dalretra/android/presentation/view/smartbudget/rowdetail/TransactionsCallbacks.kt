/*
 * Forwards only title clicks on timeline items to the transactions view's listener as
 * onTransactionClick with the transaction id. Subtitle, amount and date clicks do nothing.
 */
package ru.dalretra.android.presentation.view.smartbudget.rowdetail

import ru.dalretra.android.presentation.view.timeline.NotificationActionListener

class TransactionsCallbacks(
    private val view: TransactionsView
) : NotificationActionListener {

    override fun onTitleClick(transactionId: String) {
        view.listener?.onTransactionClick(transactionId)
    }

    override fun onSubtitleClick(markerId: String) {
    }

    override fun onAmountClick(markerId: String) {
    }

    override fun onDateClick(transactionId: String) {
    }
}
