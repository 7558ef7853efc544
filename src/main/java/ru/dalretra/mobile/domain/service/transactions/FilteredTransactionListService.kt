/*
 * Keeps a timeline of transactions narrowed by a UI filter, with optional summary and date headers
 * and paging in both directions. loadFilteredData must run first: it turns the TimelineFilter into
 * a query filter and an in-memory compound filter, clears state, fetches the first items and
 * stores them as data. Until then, paging returns early and fetchMoneyObjects returns an empty
 * list. All loads share filter, compoundFilter, summary, lastReset and loaderDelegate, and clear()
 * swaps in a fresh delegate. Object-change events go through recalculateSummaryHeader, which can
 * emit an UPDATE for the cached header item.
 */
package ru.dalretra.mobile.domain.service.transactions

import app.analytics.api.events.Analytics
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.delay
import ru.dalretra.mobile.data.model.CompoundFilter
import ru.dalretra.mobile.data.model.ManagedObjectContext
import ru.dalretra.mobile.data.model.ManagedObjectId
import ru.dalretra.mobile.data.model.Model
import ru.dalretra.mobile.data.model.MoneyObject
import ru.dalretra.mobile.data.model.Transaction
import ru.dalretra.mobile.domain.eventbus.EventService
import ru.dalretra.mobile.domain.interactor.timeline.TimelineFilter
import ru.dalretra.mobile.domain.interactor.timeline.TimelineGroupController
import ru.dalretra.mobile.domain.service.transactions.items.DateHeader
import ru.dalretra.mobile.domain.service.transactions.model.TimelineOperation
import ru.dalretra.mobile.domain.service.transactions.model.TransactionData
import ru.dalretra.mobile.domain.service.transactions.model.TransactionSummary
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineDateItem
import ru.dalretra.mobile.platform.PlatformDate as CalendarDay
import ru.dalretra.mobile.platform.plusDays
import ru.dalretra.mobile.platform.withBackgroundContext as runInContext
import ru.dalretra.mobile.platform.startOfMonth
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType

/**
 * Сервис, выполняющий фильтрацию списка транзакций.
 */
class FilteredTransactionListService(
    contextFactory: ContextFactory,
    eventService: EventService,
    backgroundContext: CoroutineContext,
    private val groupController: TimelineGroupController,
    private val searchQueryBuilder: SearchQueryBuilder,
    analytics: Analytics
) : TransactionListService<TransactionData>(contextFactory, eventService, backgroundContext, analytics), TimelineService {

    /**
     * Когда показывать хидер с суммами.
     */
    enum class SummaryHeaderConditions {
        /**
         * Всегда
         */
        ALWAYS,

        /**
         * Никогда
         */
        NEVER,

        /**
         * Если лента не пуста.
         */
        IF_NOT_EMPTY
    }

    /**
     * Дополнительный фильтр, применяемый к объектам.
     */
    private var compoundFilter: CompoundFilter<MoneyObject>? = null

    /**
     * Фильтр транзакций.
     */
    private var filter: Transaction.Filter? = null

    /**
     * Кэш сводки для хидера.
     */
    private var summary: TransactionSummary? = null

    /**
     * Условия отображения хидера с суммами.
     */
    var summaryHeaderConditions: SummaryHeaderConditions = SummaryHeaderConditions.ALWAYS

    /**
     * Загрузчик элементов ленты.
     */
    private var loaderDelegate = TimelineLoaderDelegate(contextFactory, today())

    /**
     * Был ли сброшен фильтр при последней загрузке.
     */
    private var lastReset: Boolean? = null

    /**
     * Appends the next page to data and notifies the listener. It returns at once when nothing has
     * been loaded yet.
     */
    override suspend fun loadNextOperations() {
        data ?: return
        // Polls isBusy every 10 ms until it turns false, so pages are not fetched while another
        // operation runs.
        while (isBusy) {
            delay(10)
        }
        isLoading = true
        val result = runInContext(
            backgroundContext,
            FilteredTransactionListServiceLoadNextOperationsNextOperationsClosure(loaderDelegate)
        )
        // An empty page clears isLoading and returns with no headers and no listener call.
        if (result.isEmpty()) {
            isLoading = false
            return
        }
        // Headers are added before the change set is built, so any prepended header is part of the
        // inserted items.
        addHeaders(result, resolveDate(filter, today()))
        val newData = data
        // Asks the current data for a change set that inserts the page. A null data or a null
        // change skips the listener.
        val change = newData?.changesFor(mapOf(ChangeType.INSERT to result))
        isLoading = false
        change ?: return
        // The change is non-null only if data was non-null, and nothing suspends in between, so
        // data!! holds here.
        listener?.onChanged(data!!, change)
    }

    /**
     * Same flow as loadNextOperations, but it uses the previous-page closure on the same delegate.
     */
    override suspend fun loadPreviousOperations() {
        data ?: return
        while (isBusy) {
            delay(10)
        }
        isLoading = true
        val result = runInContext(
            backgroundContext,
            FilteredTransactionListServiceLoadPreviousOperationsPreviousOperationsClosure(loaderDelegate)
        )
        if (result.isEmpty()) {
            isLoading = false
            return
        }
        addHeaders(result, resolveDate(filter, today()))
        val newData = data
        val change = newData?.changesFor(mapOf(ChangeType.INSERT to result))
        isLoading = false
        change ?: return
        listener?.onChanged(data!!, change)
    }

    /**
     * Rebuilds the list around the given date item with a fresh loader delegate.
     */
    override suspend fun loadDataAround(item: TimelineDateItem): TransactionData {
        val oldData = data
        // With no loaded data, it returns an empty TransactionData with a default TimelineFilter
        // and reset false, without storing it.
        oldData ?: return TransactionData(emptyList(), today(), groupController, TimelineFilter(), false)
        val oldFilter = filter
        val oldSummary = summary
        // clear() nulls filter and summary and replaces the delegate, so filter and summary are
        // saved first and restored after. compoundFilter and lastReset are not touched by clear,
        // so they carry over.
        clear()
        filter = oldFilter
        summary = oldSummary
        isLoading = true
        val items = runInContext(
            backgroundContext,
            FilteredTransactionListServiceLoadDataAroundOperationsClosure(loaderDelegate, item)
        )
        addHeaders(items, resolveDate(filter, today()))
        // Keeps the previous timelineFilter and reset flag, so paging and reload after this call
        // use the same UI filter.
        data =
            TransactionData(items, today(), groupController, oldData.timelineFilter, oldData.reset)
        isLoading = false
        return data!!
    }

    /**
     * compoundFilter and lastReset are not reset here. loadFilteredData overwrites them on the
     * next full load.
     */
    override fun clear() {
        super.clear()
        // The new delegate is anchored on today() at the time of clearing.
        loaderDelegate = TimelineLoaderDelegate(contextFactory, today())
        filter = null
        summary = null
    }

    /**
     * Runs a full reload from the data's UI filter and reset flag, which clears all cached state
     * first.
     */
    override suspend fun reload(data: TransactionData): TransactionData {
        return loadFilteredData(data.timelineFilter, data.reset)
    }

    override suspend fun fetchMoneyObjects(initial: List<String>, skip: List<String>): List<TimelineDateItem> {
        // Copied to a local so the null check smart-casts. A null filter, before any load or after
        // clear, yields an empty list.
        val filter = filter
        return if (filter != null) {
            val compoundFilter = compoundFilter
            runInContext(
                backgroundContext,
                FilteredTransactionListServiceFetchMoneyObjectsClosure2(initial, loaderDelegate, filter, compoundFilter, skip)
            )
        } else {
            emptyList()
        }
    }

    override fun isLoaded(item: TimelineDateItem): Boolean {
        // Asks the delegate whether the item's date has been loaded.
        return loaderDelegate.isLoaded(item.date)
    }

    override suspend fun getObjectsChanges(
        inserted: List<ManagedObjectId>,
        updated: List<ManagedObjectId>,
        deleted: List<ManagedObjectId>
    ): Map<ChangeType, List<Any>> {
        // Header changes come first and are merged with the superclass's changes for the same ids.
        val changeMap = recalculateSummaryHeader(inserted, updated, deleted)
        val mergedMap = mergeChanges(changeMap, super.getObjectsChanges(inserted, updated, deleted))
        return mergedMap
    }

    /**
     * Пересчитать кэш для хидера.
     *
     * @param inserted Добавленные объекты.
     * @param updated Обновленные объекты.
     * @param deleted Удаленные объекты.
     */
    internal suspend fun recalculateSummaryHeader(
        inserted: List<ManagedObjectId>,
        updated: List<ManagedObjectId>,
        deleted: List<ManagedObjectId>
    ): Map<ChangeType, List<Any>> {
        // Without a cached summary there is no header to update.
        val oldSummary = summary ?: return emptyMap()
        val timelineFilter = oldSummary.timelineFilter() ?: return emptyMap()
        val localFilter = filter ?: Transaction.Filter()
        // Only ids of the TRANSACTION model count. Other model changes never affect the header.
        val insertedTransactionIds = inserted.mapNotNull { if (it.model == Model.TRANSACTION) it.id else null }
        val updatedTransactionIds = updated.mapNotNull { if (it.model == Model.TRANSACTION) it.id else null }
        // Mutable because updated ids that no longer match are added below.
        val deletedTransactionIds = deleted.mapNotNull { if (it.model == Model.TRANSACTION) it.id else null }.toMutableList()
        // Deletions alone leave the new summary null. isChangedFrom then decides from
        // deletedTransactionIds only.
        val newTransactionSummary =
            if (insertedTransactionIds.isEmpty() && updatedTransactionIds.isEmpty()) {
                null
            } else {
                // Works on a copy, so adding ids to its id list leaves this.filter unchanged.
                val localSearchFilter = Transaction.Filter(localFilter)
                localSearchFilter.id.addAll(insertedTransactionIds)
                localSearchFilter.id.addAll(updatedTransactionIds)
                calculateSummaryCache(
                    filter = localSearchFilter,
                    compoundFilter = compoundFilter,
                    timelineFilter = timelineFilter
                ).also { summary ->
                    // обновлённые транзакции, которые больше не попадают под фильтр, считаются удалёнными
                    updatedTransactionIds.forEach { id -> if (!summary.idMap.containsKey(id)) deletedTransactionIds.add(id) }
                }
            }
        // The cached summary is not replaced here. Only whether the header must be redrawn is
        // decided.
        val isChanged = oldSummary.isChangedFrom(newTransactionSummary, deletedTransactionIds)
        return when {
            !isChanged -> emptyMap()
            // The header UPDATE is sent only when the delegate has loaded the summary period's
            // date. Otherwise no change is sent.
            loaderDelegate.isLoaded(oldSummary.period.date) -> {
                mapOf(ChangeType.UPDATE to listOf(oldSummary.headerItem))
            }
            else -> emptyMap()
        }
    }

    /**
     * Загрузка элементов.
     *
     * @param initialFilter Первоначальный фильтр.
     * @param resetFilter Был сброс фильтра.
     * @return Список для отображения на UI.
     */
    suspend fun loadFilteredData(
        initialFilter: TimelineFilter,
        resetFilter: Boolean
    ): TransactionData {
        // A new context is made only to build the filters.
        val context = contextFactory.newContext()
        // Filters are built before clear(), relative to today().
        val (filter, compoundFilter) = createTransactionFilter(context, initialFilter, today())
        // clear() nulls filter and summary, so the assignments that follow must come after it.
        clear()
        isLoading = true
        val timelineFilter = initialFilter
        this.filter = filter
        this.compoundFilter = compoundFilter
        // lastReset later decides in addHeaders whether a DateHeader is prepended.
        this.lastReset = resetFilter
        // The "all" filter switches off the summary header for this load only, and only expired
        // markers are loaded for it.
        var conditions = summaryHeaderConditions
        val items = if (!initialFilter.isAll()) {
            val showsMarkers = initialFilter.showsMarkers
            fetchFilteredOperations(filter, compoundFilter, showsMarkers)
        } else {
            conditions = SummaryHeaderConditions.NEVER
            fetchExpiredMarkers(filter, compoundFilter)
        }
        // ALWAYS computes the summary. IF_NOT_EMPTY computes it only when items were found. NEVER
        // leaves summary null, as clear() set it.
        if (conditions == SummaryHeaderConditions.ALWAYS ||
            (conditions == SummaryHeaderConditions.IF_NOT_EMPTY && items.isNotEmpty())
        ) {
            summary = calculateSummaryCache(filter, compoundFilter, timelineFilter)
        }
        // Runs after the summary is computed, so its header item can be prepended.
        addHeaders(items, resolveDate(filter, today()))
        // Stored as data, which the paging methods and loadDataAround require.
        this.data = TransactionData(items, today(), groupController, timelineFilter, resetFilter)
        isLoading = false
        return data!!
    }

    /**
     * Рассчитывает сумму по операциям.
     *
     * @param filter Параметры фильтра для отбора транзакций.
     * @param compoundFilter Набор дополнительных параметров фильтра, которые нужно выполнить в памяти.
     * @param timelineFilter Фильтр на UI.
     * @return Хедер с рассчитанными суммами.
     */
    internal suspend fun calculateSummaryCache(
        filter: Transaction.Filter,
        compoundFilter: CompoundFilter<MoneyObject>?,
        timelineFilter: TimelineFilter
    ): TransactionSummary {
        // Copied, so the caller's filter and the stored filter keep their dates.
        val actualFilter = Transaction.Filter(filter)
        // Only when both bounds are absent does the summary use the window from
        // today().startOfMonth() to today().startOfMonth(1). A single set bound is kept as is.
        if (actualFilter.fromDate == null && actualFilter.toDate == null) {
            actualFilter.toDate = today().startOfMonth(1)
            actualFilter.fromDate = today().startOfMonth()
        }
        return runInContext(
            backgroundContext,
            FilteredTransactionListServiceCalculateSummaryCacheClosure2(contextFactory, actualFilter, compoundFilter, today(), timelineFilter)
        )
    }

    /**
     * Загрузить операции по фильтру.
     *
     * @param filter Фильтры для запроса.
     * @param compoundFilter Фильтры, требующие операции в памяти.
     * @param showsMarkers Показывать ли маркеры.
     */
    internal suspend fun fetchFilteredOperations(
        filter: Transaction.Filter,
        compoundFilter: CompoundFilter<MoneyObject>?,
        showsMarkers: Boolean
    ): MutableList<TimelineOperation> {
        // Captured now, so the closure uses the delegate that is current at call time.
        val loaderDelegate = loaderDelegate
        // Copy, so the stored filter keeps a null toDate.
        val inputFilter = Transaction.Filter(filter)
        // With markers and no upper bound, toDate becomes the day after the later of fromDate and
        // today. For example: fromDate null or in the past gives today+1, and a future fromDate F
        // gives F+1.
        if (showsMarkers && inputFilter.toDate == null) {
            val fromDate = inputFilter.fromDate ?: today()
            inputFilter.toDate = (if (fromDate < today()) today() else fromDate).plusDays(1)
        }
        return runInContext(
            backgroundContext,
            FilteredTransactionListServiceFetchFilteredOperationsClosure2(loaderDelegate, inputFilter, compoundFilter, showsMarkers)
        )
    }

    /**
     * Загрузить маркеры.
     *
     * Используется для фильтра [TimelineFilter.isAll].
     *
     * @param filter Фильтры для запроса.
     * @param compoundFilter Дополнительные фильтры для запроса.
     */
    internal suspend fun fetchExpiredMarkers(
        filter: Transaction.Filter,
        compoundFilter: CompoundFilter<MoneyObject>?
    ): MutableList<TimelineOperation> {
        // Captured at call time, as in fetchFilteredOperations.
        val loaderDelegate = loaderDelegate
        return runInContext(
            backgroundContext,
            FilteredTransactionListServiceFetchExpiredMarkersClosure2(loaderDelegate, filter, compoundFilter)
        )
    }

    /**
     * Добавить хедеры.
     *
     * @param items Элементы
     * @param defaultDate Дата хидера, если сводки нет.
     */
    private fun addHeaders(items: MutableList<TimelineOperation>, defaultDate: CalendarDay) {
        // The summary header is prepended only if a summary exists and the delegate says its
        // period date needs a header.
        if (summary?.period?.date?.let(loaderDelegate::needsHeader) == true) {
            items.add(0, summary!!.headerItem)
        }
        // For a reset load, a DateHeader is inserted at index 0, ahead of any summary header. The
        // result order is DateHeader, summary header, then items.
        if (lastReset == true) {
            // Uses the summary's period date, or defaultDate when there is no summary.
            val date = summary?.period?.date ?: defaultDate
            if (loaderDelegate.needsHeader(date)) {
                items.add(0, DateHeader(date))
            }
        }
    }

    /**
     * Создается фильтр на основе заданных фильтров пользователя.
     *
     * @param context Контекст.
     * @param timelineFilter Фильтр на UI.
     * @param point Фильтрация относительно даты.
     * @return Фильтр операций и фильтр MoneyObjectов.
     */
    internal suspend fun createTransactionFilter(
        context: ManagedObjectContext,
        timelineFilter: TimelineFilter,
        point: CalendarDay
    ): Pair<Transaction.Filter, CompoundFilter<MoneyObject>?> {
        // Runs on backgroundContext with the search query builder. It returns the query filter and
        // an optional in-memory compound filter.
        return runInContext(
            backgroundContext,
            FilteredTransactionListServiceCreateTransactionFilterClosure2(context, timelineFilter, point, searchQueryBuilder)
        )
    }
}
