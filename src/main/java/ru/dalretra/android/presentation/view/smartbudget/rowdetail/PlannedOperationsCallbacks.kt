/*
 * Forwards only amount clicks on planned-operation items to the view's listener as onItemSelected
 * with the marker id. Title, subtitle and date clicks do nothing.
 */
package ru.dalretra.android.presentation.view.smartbudget.rowdetail

import ru.dalretra.android.presentation.view.timeline.NotificationActionListener

class PlannedOperationsCallbacks(
    private val view: PlannedOperationsView
) : NotificationActionListener {

    override fun onTitleClick(transactionId: String) {
    }

    override fun onSubtitleClick(markerId: String) {
    }

    override fun onAmountClick(markerId: String) {
        view.listener?.onItemSelected(markerId)
    }

    override fun onDateClick(transactionId: String) {
    }
}
