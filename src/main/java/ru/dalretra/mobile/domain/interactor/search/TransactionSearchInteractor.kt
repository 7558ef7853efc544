/*
 * Drives transaction search and multi-selection for a caller: search, selection changes, deletion
 * and select-all all run against list state held by an async handler, on a background coroutine
 * context. Each state-changing call produces a ListResult. Its items and updates go to output only
 * when the result is non-null and its updates report a change. Search subscribes the interactor to
 * the event bus, so timeline changes then flow through onEvent into the same update path. Dispose
 * unsubscribes and releases the handler.
 */
package ru.dalretra.mobile.domain.interactor.search

import plugins.AnalyticsTracker
import delegates.weak as propertyDelegate
import app.changes.EventBus
import app.changes.EventListener
import app.changes.TimelineChange
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import payee.search.PayeeSearcher
import ru.dalretra.mobile.domain.service.transactions.ListResult
import ru.dalretra.mobile.domain.service.transactions.TransactionSearch as SearchQueryBuilder
import ru.dalretra.mobile.domain.service.transactions.TransactionListService
import ru.dalretra.mobile.domain.service.transactions.TransactionsServices as TransactionListServiceFactory
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService
import ru.dalretra.mobile.domain.interactor.timeline.TimelineSectionVO
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.platform.IsolateStateAsyncHandler
import ru.dalretra.mobile.platform.createAsyncHandler

/**
 * listServiceFactory is only passed into the closure that builds the handler's state and is not
 * kept as a field.
 */
class TransactionSearchInteractor(
    listServiceFactory: TransactionListServiceFactory,
    private val analytics: AnalyticsTracker,
    private val searchQueryBuilder: SearchQueryBuilder,
    private val payeeService: PayeeSearcher,
    internal val backgroundContext: CoroutineContext,
    private val eventBus: EventBus
) : SearchInteractor, EventListener {
    /**
     * While null, computed updates are still applied to the list state but never delivered
     * anywhere.
     */
    var output: SearchResultCallback? by propertyDelegate()
    /**
     * Every method except suggest and dispose reads or changes the summary service state only
     * through this handler's use.
     */
    private val listService = createAsyncHandler(IsolateState(TransactionSearchInteractorListServiceClosure(listServiceFactory)))

    private suspend fun handleListEvent(eventType: TimelineChange) {
        val result = listService.updateWithAction(TransactionSearchInteractorHandleListEventResultClosure(eventType))
        // A null result or unchanged updates means nothing is delivered, so no-op timeline events
        // do not notify output.
        if (result != null && result.updates.isChanged()) {
            output?.onResults(result.items, result.updates)
        }
    }

    override suspend fun onEvent(eventType: TimelineChange) {
        handleListEvent(eventType)
    }

    override suspend fun loadHistory() {
        // Re-emits the service's lastSnapshot, which is delivered only if its updates count as
        // changed.
        val result = listService.updateWithAction { it.lastSnapshot }
        if (result != null && result.updates.isChanged()) {
            output?.onResults(result.items, result.updates)
        }
    }

    override suspend fun switchItemSelected(id: String) {
        val result = listService.updateWithAction(TransactionSearchInteractorSwitchItemSelectedResultClosure(id))
        if (result != null && result.updates.isChanged()) {
            output?.onResults(result.items, result.updates)
        }
        // Runs after results are delivered, handing this interactor to a second closure over the
        // same state.
        listService.use(TransactionSearchInteractorSwitchItemSelectedClosure2(this))
    }

    override suspend fun clearSelection() {
        // Clearing switches the list to baseSnapshot rather than deselecting items one at a time.
        val result = listService.updateWithAction { it.baseSnapshot }
        if (result != null && result.updates.isChanged()) {
            output?.onResults(result.items, result.updates)
        }
    }

    override suspend fun deleteSelectedItems() {
        val result = listService.updateWithAction { it.deleteSelectedItems() }
        if (result != null && result.updates.isChanged()) {
            output?.onResults(result.items, result.updates)
        }
    }

    override suspend fun selectAll() {
        val result = listService.updateWithAction { it.latestSnapshot }
        if (result != null && result.updates.isChanged()) {
            output?.onResults(result.items, result.updates)
        }
        // As in switchItemSelected, this follow-up closure receives the interactor only after the
        // select-all result has gone to output.
        listService.use(TransactionSearchInteractorSelectAllClosure2(this))
    }

    /**
     * This is a read-only check: the state is read on backgroundContext and nothing is sent to
     * output.
     */
    override suspend fun isSelectAllAvailable(): Boolean =
        listService.use { state ->
            withContext(backgroundContext, TransactionSearchInteractorIsSelectAllAvailableClosure2x1(state))
        }

    override suspend fun isMassTagChangeAvailable(): Boolean =
        listService.use { state ->
            withContext(backgroundContext, TransactionSearchInteractorIsMassTagChangeAvailableClosure2x1(state))
        }

    override suspend fun search(query: SearchQuery): List<TimelineSectionVO> {
        // Empty text is not logged, and the filter is the type's enum name lowercased, so a type
        // named ALL would be logged as all.
        if (query.text.isNotEmpty()) {
            analytics.logEvent(
                "search",
                mapOf(
                    "term" to query.text,
                    "filter" to query.type.name.lowercase()
                )
            )
        }
        // Subscribes on every search; from then on onEvent receives timeline changes until
        // dispose unsubscribes.
        eventBus.subscribe(this)
        // The sections are returned directly to the caller instead of going through output.
        return listService.use { state ->
            withContext(backgroundContext, TransactionSearchInteractorSearchOperationsClosure2x1(state, query, searchQueryBuilder))
        }
    }

    /**
     * Hints need no list state, so this bypasses listService and only switches to
     * backgroundContext.
     */
    override suspend fun suggest(text: String) =
        withContext(backgroundContext, TransactionSearchInteractorGetHintsClosure2(text, searchQueryBuilder, payeeService))

    /**
     * The closure's result is converted with toList before it is returned to the caller.
     */
    override suspend fun getSelectedTransactionIds(): List<String> =
        listService.use { state ->
            withContext(backgroundContext, TransactionSearchInteractorGetSelectedTransactionIdsClosure2x1(state)).toList()
        }

    override fun dispose() {
        // The interactor unsubscribes before disposing the handler, so the bus stops routing
        // changes to this interactor before its state is released.
        eventBus.unsubscribe(this)
        listService.dispose()
    }

    // Applies the action to the list service on the background context
    private suspend fun IsolateStateAsyncHandler<TransactionsSummaryService>.updateWithAction(
        action: (TransactionsSummaryService) -> ListResult?
    ): ListResult? = use { state ->
        withContext(backgroundContext, TransactionSearchInteractorUpdateWithActionClosure2x1(state, action))
    }
}
