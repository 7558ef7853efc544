/*
 * Drives an expired-reminder marker list by reusing the generic timeline stack: a
 * TimelineInteractor is built here from local service objects, and a TimelinePresenter reports
 * back through a local TimelineView whose callbacks are forwarded to `output`. Calls flow in
 * through the ExpiredReminderMarkerListView overrides, which map one-to-one onto presenter
 * methods. Results flow out through `view`, partly at once and partly in coroutines launched on
 * lifecycleScope. showLoading must run before the other entry points, because only it links the
 * interactor, the presenter and the view. contextFactory, groupController and tracker are each
 * created once and shared by every service the interactor obtains.
 */
package ru.dalretra.mobile.domain.interactor.expiredremindermarkerlist

import app.changes.EventBus
import app.changes.TimelineChange
import ru.dalretra.mobile.domain.service.specials.SpecialsService
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import plugins.AnalyticsTracker
import ru.dalretra.mobile.data.dto.Poll
import ru.dalretra.mobile.data.dto.Receipt
import ru.dalretra.mobile.data.dto.SuggestContract
import ru.dalretra.mobile.data.dto.Suggestion
import ru.dalretra.mobile.data.error.CreateUserError
import ru.dalretra.mobile.data.dto.UserContract
import ru.dalretra.mobile.data.preferences.ReportPreferences
import ru.dalretra.mobile.data.remoteconfig.RemoteConfig
import ru.dalretra.mobile.data.repository.DalreTraAPI
import ru.dalretra.mobile.domain.interactor.timeline.QuickFilter
import ru.dalretra.mobile.domain.interactor.timeline.QuickFilterBuilder
import ru.dalretra.mobile.domain.interactor.timeline.TimelineGroupController
import ru.dalretra.mobile.domain.interactor.timeline.TimelineInteractor
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct
import ru.dalretra.mobile.domain.service.transactions.ImportedTransactionListService
import ru.dalretra.mobile.domain.service.transactions.ListResult
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory
import ru.dalretra.mobile.domain.service.transactions.SummaryHeaderConditions
import ru.dalretra.mobile.domain.service.transactions.TransactionListMode
import ru.dalretra.mobile.domain.service.transactions.TransactionsListService
import ru.dalretra.mobile.domain.service.transactions.TransactionsPendingService
import ru.dalretra.mobile.domain.service.transactions.TransactionsServices
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService
import ru.dalretra.mobile.domain.service.transactions.TransactionTimelineService
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRow
import ru.dalretra.mobile.domain.interactor.timeline.TimelineSectionVO
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.domain.service.transactions.model.TimelineSection
import ru.dalretra.mobile.domain.service.transactions.model.TimelineSectionValue
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction
import ru.dalretra.mobile.domain.service.transactions.notifications.PendingBalanceDiffNotification
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.timeline.TimelinePresenter
import ru.dalretra.mobile.presentation.presenter.timeline.TimelineView
import tableview.IndexPath
import tableview.UpdateBatch
import ru.dalretra.mobile.util.Either
import delegates.weak as delegated

/**
 * Each ExpiredReminderMarkerListView override delegates to a presenter method. The constructor's
 * repository feeds contextFactory, and eventBus goes straight to the timeline interactor.
 */
internal class ExpiredReminderMarkerListInteractor(
    repository: Repository,
    eventBus: EventBus,
    internal val resources: LocalizedStrings,
    internal val now: PlatformDate,
    internal val locale: Locale2,
    internal val lifecycleScope: CoroutineScope,
    internal val backgroundContext: CoroutineContext,
    private val reportPreferences: ReportPreferences
) : ExpiredReminderMarkerListView {
    /**
     * Starts at zero and is never changed by code in this class.
     */
    internal var markerCount = 0
    /**
     * A single factory over the repository, shared by the list service, the summary service and
     * QuickFilterBuilder, so all three read from the same source.
     */
    internal val contextFactory = ManagedObjectContextFactory(repository)
    /**
     * Declared with the imported `weak` delegate. Every forward in `view` uses `?.`, so a call
     * made while output is null is dropped rather than queued.
     */
    var output: ExpiredReminderMarkerOutput? by delegated()
    /**
     * showPeriod holds this lock around output.showMarkerDetails, so that call waits for any other
     * coroutine currently holding it.
     */
    internal val mutex = Mutex()

    /**
     * Ignores row dates and collapses the timeline into one DATE section keyed by `now`.
     */
    private val groupController = object : TimelineGroupController {
        // Returns the same section value for every row, so the interactor never sees two different
        // groups.
        override fun getSectionValue(rowValue: TimelineRowValue): TimelineSectionValue {
            return TimelineSectionValue(now, TimelineSectionValue.SectionType.DATE)
        }

        // Rows from three different days still come back as one section holding all three. An
        // empty list yields one section with an empty row list, not an empty collection. The rows
        // are copied into a new mutable list.
        override fun groupRows(rows: List<TimelineRow>): Collection<TimelineSection> {
            return listOf(
                TimelineSection(
                    TimelineSectionValue(now, TimelineSectionValue.SectionType.DATE),
                    rows.toMutableList()
                )
            )
        }
    }

    /**
     * Handed to both the list and summary services. logEvent and logFirebaseEvent have empty
     * bodies, so events those services log through them go nowhere.
     */
    private val tracker = object : AnalyticsTracker {
        override fun logEvent(type: String, data: Map<String, Any?>?) {
        }

        override fun logFirebaseEvent(type: String, data: Map<String, Any?>?) {
        }

        override fun reportSimpleEvent(type: String) {
            TODO("Not yet implemented")
        }

        override fun logPurchase(
            product: SubscriptionProduct,
            billingProvider: String,
            orderId: String?
        ) {
            TODO("Not yet implemented")
        }
    }

    /**
     * Built eagerly at construction but receives no output until showLoading assigns the
     * presenter. The quick-filter builder shares contextFactory with the services.
     */
    internal val timelineInteractor = TimelineInteractor(
        eventService = eventBus,
        transactionListServiceFactory = object : TransactionsServices {
            // Creates a fresh ImportedTransactionListService on every call. The instances share
            // nothing beyond contextFactory, groupController and tracker.
            override fun getListService(): TransactionsListService =
                ImportedTransactionListService(contextFactory, groupController, tracker)
            // The header condition is set inside apply, so the instance is already configured with
            // NEVER when the interactor receives it. Each call builds a new service.
            override fun getSummaryService(): TransactionsSummaryService =
                TransactionTimelineService(
                    contextFactory = contextFactory,
                    groupController = groupController,
                    analytics = tracker
                ).apply { setHeaderCondition(SummaryHeaderConditions.NEVER) }
            // Returns a new object on each call that always reports an empty pending state: count
            // 0, null snapshots and index paths, empty item lists, and no pending changes or
            // update needed. isIncluded returns true, so no transaction is excluded.
            override fun getPendingService(): TransactionsPendingService =
                object : TransactionsPendingService {
                    override fun getPendingSnapshot(): ListResult? = null

                    override fun getPendingSnapshotFor(bannerId: String): ListResult? {
                        return null
                    }

                    override fun isIncluded(item: TimelineTransaction): Boolean {
                        return true
                    }

                    override fun toMoneyObject(objectId: ManagedObjectId): TimelineTransaction? {
                        return null
                    }

                    override fun getCount(): Int {
                        return 0
                    }

                    override fun getStatistics(newObject: TimelineTransaction): IndexPath? {
                        return null
                    }

                    val isEmpty: Boolean
                        get() = false
                    override fun getBaseSnapshot(): ListResult? = null
                    val currentSnapshot: ListResult?
                        get() = null
                    override fun getLastSnapshot(): ListResult? = null
                    override fun getLatestSnapshot(): ListResult? = null
                    override fun getFilteredSnapshot(): ListResult? = null
                    override fun hasPendingChanges(): Boolean = false
                    override fun isNeedUpdate(): Boolean = false
                    override fun deleteSelectedItems(): ListResult? = null
                    override fun getPendingItems(): List<Any> = emptyList()
                    override fun getSelectedIds(): Set<String>? = null

                    override fun getSnapshot(id: String): ListResult? {
                        return null
                    }

                    override fun getRelatedObjects(item: TimelineTransaction): List<Any> {
                        return emptyList()
                    }

                    override fun getSnapshotGrouped(event: TimelineChange): ListResult? {
                        return null
                    }

                    override fun createPendingSnapshot(diff: PendingBalanceDiffNotification.AccountBalanceDiff): ListResult? {
                        return null
                    }

                }
        },
        quickFiltersManager = QuickFilterBuilder(
            contextFactory = contextFactory,
            reportPreferences = reportPreferences
        ),
        specialsService = SpecialsService(
            source = object :
                DalreTraAPI {
                override fun sync(): Either<String, Unit> {
                    TODO("Not yet implemented")
                }

                override fun fetchUserSettings(timeout: Long?): RemoteConfig? {
                    TODO("Not yet implemented")
                }

                override fun fetchSharedAccountLink(accountId: AccountId): Either<String, String?> {
                    TODO("Not yet implemented")
                }

                override fun getWizardPoll(timeout: Long): Poll? {
                    TODO("Not yet implemented")
                }

                override fun sendPollAnswer(pollId: String, optionId: String, timeout: Long): Poll? {
                    TODO("Not yet implemented")
                }

                override fun enableSharingForAccount(accountId: AccountId): Either<String, String> {
                    TODO("Not yet implemented")
                }

                override fun disableSharingForAccount(accountId: AccountId): Either<String, Unit> {
                    TODO("Not yet implemented")
                }

                override fun getAuthCode(): Either<Unit, String?> {
                    TODO("Not yet implemented")
                }

                override fun getBotCode(): Either<Unit, String?> {
                    TODO("Not yet implemented")
                }

                override fun parseQrCode(qrCode: String): Either<String, Receipt> {
                    TODO("Not yet implemented")
                }

                override fun registerChildUser(user: UserContract): Either<CreateUserError, String> {
                    TODO("Not yet implemented")
                }

                override fun suggest(transactions: List<SuggestContract>): List<Suggestion>? {
                    TODO("Not yet implemented")
                }

            }
        ),
        backgroundDispatcher = backgroundContext
    )

    /**
     * Shares lifecycleScope with this class. It has no view until showLoading sets one.
     */
    internal val presenter = TimelinePresenter(timelineInteractor, lifecycleScope)
    /**
     * Adapts presenter callbacks to `output`. showTransactionsSummary, showError and
     * showTransaction discard their arguments.
     */
    internal val view = object : TimelineView {
        // Forwarded synchronously on the calling thread, unlike the list updates below.
        override fun showProgress(loading: Boolean) {
            output?.setLoading(loading)
        }

        // filterIsInstance builds a new list of only TimelineSectionVO elements before the launch,
        // so the closure sees the data as it was at call time and silently loses elements of other
        // types.
        override fun showTransactions(data: List<*>) {
            lifecycleScope.launch(
                block = ExpiredReminderMarkerListInteractorViewShowTimelineClosure1x1(this@ExpiredReminderMarkerListInteractor, data.filterIsInstance<TimelineSectionVO>())
            )
        }

        // Passes the batch together with the filtered sections to a separate update closure, so
        // batched changes take a different path from a full reload.
        override fun showGroupedTransactions(data: List<*>, batch: UpdateBatch) {
            lifecycleScope.launch(
                block = ExpiredReminderMarkerListInteractorViewUpdateTimelineClosure1x1(this@ExpiredReminderMarkerListInteractor, batch, data.filterIsInstance<TimelineSectionVO>())
            )
        }

        override fun showHeaderTitle(link: String) {
            TODO("Not yet implemented")
        }

        // Hops onto lifecycleScope and takes the mutex, so the details call runs after this method
        // returns and is serialized with other holders of the lock.
        override fun showPeriod(path: IndexPath) {
            lifecycleScope.launch {
                mutex.withLock {
                    output?.showMarkerDetails(path)
                }
            }
        }

        override fun showEmptyState() {
            TODO("Not yet implemented")
        }

        // Only the count reaches output. isPeriod is ignored.
        override fun updateItemSelection(count: Int, isPeriod: Boolean) {
            output?.showCount(count)
        }

        override fun openTransaction(id: String) {
            TODO("Not yet implemented")
        }

        override fun showTransactionsSummary(quickFilters: List<*>) {

        }

        override fun showSelection(transactionIds: Set<String>) {
            TODO("Not yet implemented")
        }

        // The id received as a message is shown as the marker title.
        override fun showMessage(id: String) {
            output?.showMarkerTitle(id)
        }

        override fun showError(message: String) {
        }

        override fun showTransaction(listMode: TransactionListMode) {
        }
    }

    /**
     * Delegates to presenter.cancelSelection and changes no loading state itself.
     */
    override fun hideLoading() {
        presenter.cancelSelection()
    }

    /**
     * Runs as one coroutine so the steps keep their order. The interactor output is set first so
     * its results reach the presenter, and the view is attached before showFilter so callbacks
     * triggered by the filter have a target. The filter is QuickFilterBuilder.plannedPredicate
     * built from `now`, the same date used for the single timeline section.
     */
    override fun showLoading() {
        lifecycleScope.launch {
            timelineInteractor.output = presenter
            val filter = QuickFilterBuilder.plannedPredicate(now)
            presenter.view = view
            presenter.setLoading(false)
            presenter.showFilter(filter)
        }
    }

    /**
     * Treated as a click on the item with this id.
     */
    override fun openMarker(id: String) {
        presenter.onItemClick(id)
    }

    /**
     * Acts on the presenter's current selection, not on a single id.
     */
    override fun closeMarker() {
        presenter.deleteSelected()
    }

    /**
     * Selects every item instead of showing an empty state.
     */
    override fun showEmptyState() {
        presenter.selectAll()
    }

    /**
     * Only passes the id to presenter.selectItem. Deletion is reached solely through closeMarker,
     * which calls deleteSelected.
     */
    override fun removeMarker(id: String) {
        presenter.selectItem(id)

    }

}
