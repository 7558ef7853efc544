/*
 * Connects the timeline view with TimelineInteractor2: calls from either side become coroutines on
 * the given scope, which ask the interactor for data and push the results to the view. Paging goes
 * through loadNext and loadPrevious, which keep the last offset asked for and hand any
 * still-running load job to the new one. showFilter and showTimeline cancel that job and reset
 * both offsets. The presenter also records the ids of the loaded transactions, and marking all as
 * viewed sends those ids.
 */
package ru.dalretra.mobile.presentation.presenter.timeline

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tableview.IndexPath
import tableview.UpdateBatch
import ru.dalretra.mobile.domain.interactor.timeline.QuickFilter
import ru.dalretra.mobile.domain.interactor.timeline.TimelineInteractor2
import ru.dalretra.mobile.domain.interactor.timeline.TimelineInteractorListener
import ru.dalretra.mobile.domain.interactor.timeline.TimelineSectionVO
import ru.dalretra.mobile.domain.service.transactions.TransactionListMode
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction
import ru.dalretra.mobile.domain.service.transactions.notifications.PendingBalanceDiffNotification
import ru.dalretra.mobile.presentation.presenter.transactionsselection.TransactionsSelectionPresenterDelegate
import ru.dalretra.mobile.util.Either
import delegates.weak as readWriteDelegate
import predicate.Predicate

class TimelinePresenter(
    internal val interactor: TimelineInteractor2,
    internal val scope: CoroutineScope
) : TimelineView2, TimelineInteractorListener {

    var view: TimelineView? by readWriteDelegate()
    /**
     * Built on the first getSelectionDelegate call with the value view has at that moment, so
     * later changes to view do not reach the delegate.
     */
    private val selectionPresenterDelegate by lazy { TransactionsSelectionPresenterDelegate(view, interactor, scope) }
    /**
     * A repeat of the same offset is ignored, and cancelLoading sets both offsets back to 0. For
     * example, loadNext(20) twice starts one job, but after showFilter loadNext(20) starts
     * another, and loadNext(0) right after a reset is skipped.
     */
    private var previousOffset = 0
    private var nextOffset = 0
    /**
     * Set by setLoading and passed as the second argument of loadTransactions in showFilter.
     */
    internal var visible = true
    /**
     * Only the newest load job is kept, so cancelLoading cancels just that one.
     */
    private var loadJob: Job? = null
    // Ids of the transactions currently shown in the timeline
    internal val viewedIds = mutableSetOf<String>()

    override fun setTransactionListMode(mode: TransactionListMode) {
        scope.launch { view?.showTransaction(mode) }
    }

    override fun updateTimeline(data: List<TimelineSectionVO>, batch: UpdateBatch) {
        scope.launch(block = TimelinePresenterUpdateTimelineClosure(batch, this, data))
    }

    override fun updateQuickFilters(filters: List<QuickFilter>) {
        scope.launch { view?.showTransactionsSummary(filters) }
    }

    override fun loadNext(value: Int) {
        if (value == nextOffset) return
        nextOffset = value
        // An active earlier job is handed to the new closure instead of being cancelled; a
        // finished job becomes null.
        val previousJob = loadJob?.takeIf(Job::isActive)
        loadJob = scope.launch(block = TimelinePresenterLoadNextOperationsClosure(previousJob, this))
    }

    override fun onCloseBanner(id: String) {
        scope.launch {
            interactor.closeBanner(id)
        }
    }

    override fun onMarkAllAsViewedClick() {
        scope.launch {
            // toSet passes a copy, so a later clear and refill of viewedIds does not change the
            // ids this call uses.
            interactor.markAllAsViewed(viewedIds.toSet())
        }
    }

    override fun onBannerLinkClick(link: String) {
        scope.launch {
            val result = interactor.resolveBannerLink(link)
            // A Right result becomes the header title; any other result shows the empty state.
            if (result is Either.Right) {
                view?.showHeaderTitle(result.value)
            } else {
                view?.showEmptyState()
            }
        }
    }

    override fun navigateTo(path: IndexPath) {
        scope.launch { view?.showPeriod(path) }
    }

    override fun onNotificationsPermissionChanged() {
        scope.launch {
            interactor.onNotificationsPermissionChanged()
        }
    }

    override fun onDestroy() {
        interactor.dispose()
    }

    // A tap on a row goes to the selection's click on an operation (toggles it while selecting, else
    // opens it); a long press starts the selection with the row; a tap or long press on a planned one
    // goes to its click on a marker (which offers the marker's actions).
    override fun openTransaction(transactionId: String) = onItemLongClick(transactionId)

    override fun editTransactionDate(transactionId: String) = selectItem(transactionId)

    override fun openMarker(markerId: String) = onItemClick(markerId)

    override fun editMarkerAmount(markerId: String) = onItemClick(markerId)

    override fun getSelectionDelegate(): TransactionsSelectionPresenterDelegate {
        return selectionPresenterDelegate
    }

    /**
     * cancelLoading runs before launch, so the offsets reset at the time of the call. Inside the
     * coroutine the list mode is shown first, then sections and quick filters load, sections are
     * shown, viewedIds is replaced and the summary is shown.
     */
    override fun showFilter(filter: Predicate?) {
        cancelLoading()
        loadJob = scope.launch {
            view?.showTransaction(interactor.getTransactionListMode(filter))
            val sections = interactor.loadTransactions(filter, visible)
            val quickFilters = interactor.loadQuickFilters(filter)
            view?.showTransactions(sections)
            viewedIds.clear()
            // Only rows whose data is a TimelineTransaction give an id, and repeated ids collapse
            // in the set.
            viewedIds.addAll(sections.map { it.rows }.flatten().mapNotNull { (it.data as? TimelineTransaction)?.id })
            view?.showTransactionsSummary(quickFilters)
        }
    }

    override fun setLoading(value: Boolean) {
        visible = value
    }

    override fun loadPrevious(value: Int) {
        if (value == previousOffset) return
        previousOffset = value
        val previousJob = loadJob?.takeIf(Job::isActive)
        loadJob = scope.launch(block = TimelinePresenterLoadPreviousOperationsClosure(previousJob, this))
    }

    override fun showTimeline(data: List<TimelineSectionVO>) {
        scope.launch {
            // Unlike in showFilter, the cancel and offset reset happen when this coroutine runs,
            // not when showTimeline is called.
            cancelLoading()
            view?.showTransactions(data)
            viewedIds.clear()
            viewedIds.addAll(data.map { it.rows }.flatten().mapNotNull { (it.data as? TimelineTransaction)?.id })
        }
    }

    override fun onClosePendingBalanceCard(card: PendingBalanceDiffNotification.AccountBalanceDiff) {
        scope.launch {
            interactor.closePendingBalanceCard(card)
        }
    }

    fun setShowCurrencies(value: Boolean) {
        // Calls the view directly on the caller's thread, without going through the scope.
        view?.setShowCurrencies(value)
    }

    internal fun cancelLoading() {
        // Cancels only a job that is still active, but resets the offsets even when nothing was
        // running.
        loadJob?.takeIf(Job::isActive)?.cancel()
        nextOffset = 0
        previousOffset = 0
    }

}
