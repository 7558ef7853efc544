/*
 * Lists the screen events the timeline presenter handles, from loading and banners through paging
 * and filtering to actions on items. Because it extends TransactionsSelectionOwner, any
 * implementer also carries what that interface declares.
 */
package ru.dalretra.mobile.presentation.presenter.timeline

import predicate.Predicate

import ru.dalretra.mobile.domain.service.transactions.notifications.PendingBalanceDiffNotification
import ru.dalretra.mobile.presentation.presenter.transactionsselection.TransactionsSelectionOwner

/**
 * What the timeline screen asks of its presenter.
 */
interface TimelineView2 : TransactionsSelectionOwner {
    fun setLoading(loading: Boolean)
    fun onMarkAllAsViewedClick()
    fun onNotificationsPermissionChanged()
    fun onCloseBanner(id: String)
    fun onBannerLinkClick(link: String)
    fun loadNext(value: Int)
    fun loadPrevious(value: Int)
    fun showFilter(filter: Predicate?)
    /**
     * Receives one account's diff nested in a pending balance notification, not the whole
     * notification.
     */
    fun onClosePendingBalanceCard(card: PendingBalanceDiffNotification.AccountBalanceDiff)
    fun onDestroy()
    fun openTransaction(transactionId: String)
    fun openMarker(markerId: String)
    fun editMarkerAmount(markerId: String)
    fun editTransactionDate(transactionId: String)
}
