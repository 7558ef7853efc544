package ru.dalretra.mobile.domain.interactor.timeline

import app.changes.EventBus
import app.changes.EventListener
import app.changes.ResetEvent
import app.changes.TimelineChange
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import predicate.Predicate
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.predicate.OperationPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.predicate.CompoundPredicate
import ru.dalretra.mobile.domain.service.specials.SpecialsService
import ru.dalretra.mobile.domain.service.transactions.ListResult
import ru.dalretra.mobile.domain.service.transactions.TransactionListMode
import ru.dalretra.mobile.domain.service.transactions.TransactionsAccess
import ru.dalretra.mobile.domain.service.transactions.TransactionsQuery
import ru.dalretra.mobile.domain.service.transactions.TransactionsServices
import ru.dalretra.mobile.domain.service.transactions.notifications.PendingBalanceDiffNotification
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.startOfDay
import ru.dalretra.mobile.util.Either
import kotlin.coroutines.CoroutineContext

/**
 * The timeline's data: the main timeline (with its banners and notification cards) comes from the
 * pending service, a filtered timeline from the summary service. Pages, selection changes and
 * change events are reported to [output] as sections with their update batch.
 */
class TimelineInteractor(
    private val eventService: EventBus,
    transactionListServiceFactory: TransactionsServices,
    private val quickFiltersManager: QuickFilterBuilder,
    private val specialsService: SpecialsService,
    private val backgroundDispatcher: CoroutineContext
) : TimelineInteractor2, EventListener {

    var output: TimelineInteractorListener? = null

    // The factory builds a new service on each access, so each is taken once and kept.
    private val timelineService = transactionListServiceFactory.pendingService
    private val filteredService = transactionListServiceFactory.summaryService
    private val importedService = transactionListServiceFactory.listService

    private var filter: Predicate? = null

    /**
     * One list update at a time: each batch is worked out against the sections the one before it left, and
     * reaches the list before the next is worked out (a delete's batch and the reloads of the changes it saves).
     */
    private val updates = Mutex()

    /** The service whose list is shown: the filtered one while a filter is set. */
    private val current: TransactionsQuery
        get() = if (filter is OperationPredicate || filter is CompoundPredicate) filteredService else timelineService

    /** The same service, seen as the pager of its list. */
    private val currentPages: TransactionsAccess
        get() = if (filter is OperationPredicate || filter is CompoundPredicate) filteredService else timelineService

    init {
        eventService.subscribe(this)
    }

    override suspend fun getTransactionListMode(filter: Predicate?): TransactionListMode =
        if (filter == null) TransactionListMode.Empty else TransactionListMode.Cleared

    override suspend fun loadTransactions(filter: Predicate?, visible: Boolean): List<TimelineSectionVO> {
        this.filter = filter
        val rows = withContext(backgroundDispatcher) {
            when (filter) {
                is OperationPredicate -> filteredService.loadTransactions(filter, visible)
                // A compound (the category report's and a budget row's) is the scope of its first
                // operation part, which holds the period.
                is CompoundPredicate -> filteredService.loadSortedTransactions(
                    filter.predicates.filterIsInstance<OperationPredicate>().firstOrNull() ?: TransactionFilter2(), filter, visible, true, true)
                else -> timelineService.pendingItems
            }
        }
        return rows.filterIsInstance<TimelineSectionVO>()
    }

    override suspend fun loadQuickFilters(filter: Predicate?): List<QuickFilter> =
        withContext(backgroundDispatcher) {
            quickFiltersManager.buildFilters(PlatformDate().startOfDay(), filter)
        }

    override suspend fun loadNext() {
        show { currentPages.lastSnapshot }
    }

    override suspend fun loadPrevious() {
        show { currentPages.filteredSnapshot }
    }

    override suspend fun markAllAsViewed(ids: Set<String>) {
        withContext(backgroundDispatcher) {
            importedService.markAsViewed(ids.map { ManagedObjectId(Model.TRANSACTION, it) }.toSet())
        }
    }

    override suspend fun closeBanner(id: String) {
        show { timelineService.getPendingSnapshotFor(id) }
    }

    override suspend fun resolveBannerLink(link: String): Either<Unit, String> =
        if (link.isBlank()) Either.Left(Unit) else Either.Right(link)

    override suspend fun closePendingBalanceCard(card: PendingBalanceDiffNotification.AccountBalanceDiff) {
        show { timelineService.createPendingSnapshot(card) }
    }

    override suspend fun onNotificationsPermissionChanged() {
        show { timelineService.pendingSnapshot }
    }

    override suspend fun onEvent(event: TimelineChange) {
        // A reset (logout) has dropped the user's data: nothing is left to list or count.
        if (event is ResetEvent) return
        show { current.getSnapshotGrouped(event) }
        output?.updateQuickFilters(loadQuickFilters(filter))
    }

    override suspend fun switchItemSelected(id: String) {
        show { current.getSnapshot(id) }
    }

    override suspend fun clearSelection() {
        show { current.baseSnapshot }
    }

    override suspend fun deleteSelectedItems() {
        show { current.deleteSelectedItems() }
    }

    override suspend fun selectAll() {
        show { current.latestSnapshot }
    }

    /** Only a list that is loaded to its end (not the endless main timeline) can be selected whole. */
    override suspend fun isSelectAllAvailable(): Boolean = !current.isNeedUpdate

    override suspend fun isMassTagChangeAvailable(): Boolean = current.hasPendingChanges()

    override suspend fun getSelectedTransactionIds(): List<String> =
        current.selectedIds?.map { it.toString() } ?: emptyList()

    override fun dispose() {
        eventService.unsubscribe(this)
        output = null
    }

    private suspend fun show(load: () -> ListResult?) = updates.withLock { show(withContext(backgroundDispatcher) { load() }) }

    private fun show(result: ListResult?) {
        result ?: return
        output?.updateTimeline(result.items, result.updates)
    }
}
