package ru.dalretra.mobile.presentation.presenter.timeline

import filter.TimelineFilter

import ru.dalretra.mobile.domain.service.transactions.notifications.PendingBalanceDiffNotification
import ru.dalretra.mobile.presentation.presenter.transactionsselection.TransactionsSelectionOwner

/**
 * Screen contract for the timeline; message and title are passed as Int values rather than text.
 */
interface TimelineView2 : TransactionsSelectionOwner {
    fun setLoading(loading: Boolean)
    fun showEmptyState()
    fun refresh()
    fun openOperation(id: String)
    fun showAccountSelection(id: String)
    fun showMessage(message: Int)
    fun showTitle(title: Int)
    fun showFilter(filter: TimelineFilter)
    fun showBalanceDiff(balanceDiff: PendingBalanceDiffNotification.AccountBalanceDiff)
    fun onDestroy()
}
