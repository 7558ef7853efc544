/*
 * Forwards each timeline row click to the presenter. Title and date clicks pass a transaction id,
 * and subtitle and amount clicks pass a marker id. An amount click edits the marker's amount, and
 * a date click edits the transaction's date.
 */
package ru.dalretra.android.presentation.view.timeline

import ru.dalretra.android.fragments.TimelineFragment
import ru.dalretra.mobile.presentation.presenter.timeline.TimelineView2

class TimelineActionHandler(
        private val view: TimelineFragment,
        private val presenter: TimelineView2
) : NotificationActionListener {

    override fun onTitleClick(transactionId: String) {
        presenter.openTransaction(transactionId = transactionId)
    }

    override fun onSubtitleClick(markerId: String) {
        presenter.openMarker(markerId = markerId)
    }

    override fun onAmountClick(markerId: String) {
        presenter.editMarkerAmount(markerId = markerId)
    }

    override fun onDateClick(transactionId: String) {
        presenter.editTransactionDate(transactionId = transactionId)
    }
}
