/*
 * Builds and keeps a date-ordered list of transactions and reminders for a list screen, which can
 * be topped by a date header and a totals row. Each reload entry point stores the filter, scope
 * and flags in fields and clears the previous state. It then loads a first page through a
 * TimelineLoaderDelegate, builds totals when summaryHeaderConditions allows, prepends headers and
 * stores the result with setData. Paging, item-centred reloads and change handling read those
 * stored fields and data, so they depend on an earlier reload. clearData swaps in a fresh delegate
 * and drops the filter and totals, while scope and the flags survive it.
 */
package ru.dalretra.mobile.domain.service.transactions

import app.changes.ChangeSet
import app.changes.TimelineChange
import listitems.DateHeaderItem
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import plugins.AnalyticsTracker
import ru.dalretra.mobile.domain.interactor.timeline.TimelineGroupController
import ru.dalretra.mobile.domain.interactor.timeline.TimelineSectionVO
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.predicate.OperationPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.predicate.CompoundPredicate
import ru.dalretra.mobile.domain.service.transactions.model.Data
import ru.dalretra.mobile.domain.service.transactions.model.FilteredTimelineData
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import ru.dalretra.mobile.domain.service.transactions.model.TransactionTotals
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.mergeChanges
import ru.dalretra.mobile.platform.DateUtils as DateUtils2
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType
import predicate.Predicate
import range.DateRange

class TransactionTimelineService(
    contextFactory: ManagedObjectContextFactory,
    private val groupController: TimelineGroupController,
    analytics: AnalyticsTracker
) : TransactionListService(contextFactory, analytics),
    TransactionsSummaryService {

    /**
     * Holds the paging position and loaded date bounds; each clearData replaces it with a new one
     * built from the current updateThrottle value, so bounds from an earlier load are not reused.
     */
    private var loaderDelegate = TimelineLoaderDelegate(contextFactory, updateThrottle)

    /**
     * Filter of the current load; it is null before the first reload and after clearData, and then
     * computeChanges and fetchMoneyObjects return empty results.
     */
    private var filter: OperationPredicate? = null
    private var scope: Predicate? = null
    /**
     * Totals row of the current load; it stays null when summaryHeaderConditions rejects it, and
     * then no totals row is shown or updated.
     */
    private var summaryItem: TransactionTotals? = null
    /**
     * Like scope and includeTransfers, this is only written by the reload methods; clearData
     * leaves it as it is.
     */
    private var showHeader: Boolean? = null
    private var includeTransfers: Boolean? = null

    /**
     * Both rows are inserted at index 0, so the date header added second ends up above the totals
     * row: header, totals, then the loaded rows. Each row is added only when the delegate reports
     * its date within bounds.
     */
    private fun prependHeaders(list: MutableList<TimelineRowBuilder>, fallbackDate: PlatformDate) {
        summaryItem?.let { summary ->
            if (loaderDelegate.isDateWithinBounds(summary.period.endDate)) {
                list.add(0, summary.toModel())
            }
        }
        if (showHeader == true) {
            // Uses the totals period end when there are totals, otherwise the caller's fallback
            // date.
            val headerDate = summaryItem?.period?.endDate ?: fallbackDate
            if (loaderDelegate.isDateWithinBounds(headerDate)) {
                list.add(0, DateHeaderItem(headerDate))
            }
        }
    }

    private fun buildSummaryItem(
        filter: OperationPredicate,
        scope: Predicate?,
        debtOnly: Boolean
    ): TransactionTotals {
        val context = contextFactory.createContext()
        // An unbounded filter is limited to the current month
        val actualFilter =
            if (filter.date.end != null) {
                filter
            } else {
                val currentDate = updateThrottle
                val month = MonthPeriod(currentDate, context.user.monthStartDay)
                // The range runs from the start of the month period built from the current date
                // and the user's month start day up to the start of the period after it.
                filter.copy(date = DateRange(month.startDate, month.shift(1).startDate))
            }
        // A missing includeTransfers value, as before any reload, counts as false.
        return TransactionQuery.create(context, actualFilter, scope, updateThrottle, includeTransfers ?: false, debtOnly)
    }

    private fun loadTransactions(filter: OperationPredicate, predicate: CompoundPredicate?): MutableList<TimelineRowBuilder> {
        // The literal true makes the delegate include planned items on this path.
        return loaderDelegate.loadInitial(filter, predicate, true).toMutableList()
    }

    private fun loadFilteredTransactions(filter: OperationPredicate, scope: Predicate?, includePlanned: Boolean): MutableList<TimelineRowBuilder> {
        var filter = filter.copy()
        // An open-ended range ends the day after its start, but not before the day after the current date
        if (includePlanned && filter.date.end == null) {
            val currentDate = updateThrottle
            var start = filter.date.start ?: currentDate
            // Example: a start on the 10th with the current date on the 15th moves to the 15th,
            // giving an end of the 16th; a start on the 20th stays and gives the 21st.
            if (!(start >= currentDate)) {
                start = currentDate
            }
            // The new range keeps the original start, which may still be null; only the end is
            // derived from the adjusted start.
            filter = filter.copy(date = DateRange(filter.date.start, DateUtils2.plusDays(start, 1)))
        }
        return loaderDelegate.loadInitial(filter, scope, includePlanned).toMutableList()
    }

    private fun applyItemChange(item: TimelineTransaction): FilteredTimelineData {
        // With no existing data nothing is cleared or loaded, and an empty list with default
        // settings is returned without being stored.
        val state = data as FilteredTimelineData?
            ?: return FilteredTimelineData(emptyList(), updateThrottle, groupController, TransactionFilter2(), null, false, true, false)
        // The state, filter and summary are read before clearing, because clearing resets them;
        // the filter and summary are kept.
        val oldFilter = filter
        val oldSummary = summaryItem
        clearData()
        filter = oldFilter
        summaryItem = oldSummary
        // Rows come from a window around the given item on the fresh delegate rather than from
        // loadInitial.
        val list = loaderDelegate.fetchAroundItem(item).toMutableList<TimelineRowBuilder>()
        val header = TransactionQuery.headerDate(filter, updateThrottle)
        prependHeaders(list, header)
        // Keeps the previous data's settings; the positional fields carry what the last reload
        // wrote into them.
        setData(
            FilteredTimelineData(
                list,
                updateThrottle,
                groupController,
                state.filter,
                state.groupSettings,
                state.isShowEmpty,
                state.isExpanded,
                state.isEditable
            )
        )
        return data as FilteredTimelineData
    }

    /**
     * Reload with no scope: planned items are loaded, transfers are off, and totals are built with
     * debtOnly set.
     */
    private fun reloadWithFilter(filter: OperationPredicate, showHeader: Boolean): FilteredTimelineData {
        clearData()
        this.filter = filter
        scope = null
        this.showHeader = showHeader
        includeTransfers = false
        val list = loadTransactions(filter, null)
        // The check runs before headers are prepended, so IF_NOT_EMPTY only counts loaded items.
        if (summaryHeaderConditions == SummaryHeaderConditions.ALWAYS ||
            (summaryHeaderConditions == SummaryHeaderConditions.IF_NOT_EMPTY && list.isNotEmpty())
        ) {
            summaryItem = buildSummaryItem(filter, null, true)
        }
        val header = TransactionQuery.headerDate(filter, updateThrottle)
        prependHeaders(list, header)
        // includeTransfers was just set to false, so the non-null assertion holds.
        setData(FilteredTimelineData(list, updateThrottle, groupController, filter, null, showHeader, true, includeTransfers!!))
        return data as FilteredTimelineData
    }

    /**
     * Follows the same steps as reloadWithFilter with a caller-given scope. summaryFlag becomes
     * the totals' debtOnly argument, and includeTransfers also decides whether open ranges are
     * widened and planned items are loaded.
     */
    private fun reloadWithScope(
        filter: OperationPredicate,
        scope: Predicate?,
        showHeader: Boolean,
        summaryFlag: Boolean,
        includeTransfers: Boolean
    ): FilteredTimelineData {
        clearData()
        this.filter = filter
        this.scope = scope
        this.showHeader = showHeader
        this.includeTransfers = includeTransfers
        val list = loadFilteredTransactions(filter, scope, includeTransfers)
        if (summaryHeaderConditions == SummaryHeaderConditions.ALWAYS ||
            (summaryHeaderConditions == SummaryHeaderConditions.IF_NOT_EMPTY && list.isNotEmpty())
        ) {
            summaryItem = buildSummaryItem(filter, scope, summaryFlag)
        }
        val header = TransactionQuery.headerDate(filter, updateThrottle)
        prependHeaders(list, header)
        // reloadFromCache reads these arguments back in this order: groupSettings holds the scope,
        // isShowEmpty the header flag, isExpanded summaryFlag and isEditable includeTransfers.
        setData(
            FilteredTimelineData(list, updateThrottle, groupController, filter, scope, showHeader, summaryFlag, includeTransfers)
        )
        return data as FilteredTimelineData
    }

    /**
     * Yields an UPDATE for the totals row when transaction changes alter it; ids of other models
     * are skipped here, and changeMap merges in the parent's changes.
     */
    private fun computeChanges(
        inserted: List<ManagedObjectId>,
        updated: List<ManagedObjectId>,
        deleted: List<ManagedObjectId>
    ): Map<ChangeType, List<Any>> {
        val filter = filter ?: return emptyMap()
        val summary = summaryItem ?: return emptyMap()
        val insertedIds = inserted.mapNotNull { if (it.model == Model.TRANSACTION) it.id else null }
        val updatedIds = updated.mapNotNull { if (it.model == Model.TRANSACTION) it.id else null }
        val deletedAndUpdated = deleted.mapNotNull { if (it.model == Model.TRANSACTION) it.id else null }.toMutableList()
        val changedSummary =
            if (updatedIds.isNotEmpty() || insertedIds.isNotEmpty()) {
                // The filter's id list is extended with the inserted and updated ids, and the old
                // totals' isLoaded is passed as debtOnly.
                val changedFilter = filter.copy(ids = filter.ids + insertedIds + updatedIds)
                val changedSummary = buildSummaryItem(changedFilter, scope, summary.isLoaded)
                // An updated id missing from the new sums no longer matches, so it is treated as
                // deleted. Example: updated a and b, new sums hold only a, so b joins the deleted
                // list.
                updatedIds.forEach { id ->
                    if (!changedSummary.transactionSums.containsKey(id)) {
                        deletedAndUpdated += id
                    }
                }
                changedSummary
            } else {
                null
            }
        // The row is reported only when removeTransactions reports a change and the totals period
        // end lies within the loaded range.
        return if (summary.removeTransactions(changedSummary, deletedAndUpdated) &&
            loaderDelegate.isDateWithinLoadedRange(summary.period.endDate)
        ) {
            mapOf(ChangeType.UPDATE to listOf(summary.toModel()))
        } else {
            emptyMap()
        }
    }

    override val placeholderCount: Int
        get() = loaderDelegate.countTransactions() + loaderDelegate.countReminders()

    /**
     * An empty id list skips its query; otherwise the stored filter's ids are extended with the
     * given ids. union drops duplicates and keeps reminders first.
     */
    override fun fetchMoneyObjects(markerIds: List<String>, transactionIds: List<String>, fullSet: Boolean): List<TimelineTransaction> {
        val filter = filter ?: return emptyList()
        val reminders = if (markerIds.isEmpty()) {
            emptyList()
        } else {
            loaderDelegate.fetchReminders(filter.copy(ids = filter.ids + markerIds), scope, fullSet)
        }
        return reminders.union(
            if (transactionIds.isEmpty()) {
                emptyList()
            } else {
                loaderDelegate.fetchTransactions(filter.copy(ids = filter.ids + transactionIds), scope, fullSet)
            }
        ).toList()
    }

    /**
     * Returns true only when the delegate reports nothing more at either end.
     */
    override fun canLoadMore(): Boolean = !loaderDelegate.hasMoreTop && !loaderDelegate.hasMoreBottom

    override fun changeMap(
        inserted: List<ManagedObjectId>,
        updated: List<ManagedObjectId>,
        deleted: List<ManagedObjectId>
    ): Map<ChangeType, List<Any>> {
        // Totals changes computed here are merged with the parent's changes for the same inserted,
        // updated and deleted ids.
        return mergeChanges(computeChanges(inserted, updated, deleted), super.changeMap(inserted, updated, deleted))
    }

    /**
     * Read only during reloads; changing it leaves the current list as it is until the next
     * reload.
     */
    var summaryHeaderConditions: SummaryHeaderConditions = SummaryHeaderConditions.ALWAYS

    override fun setHeaderCondition(condition: SummaryHeaderConditions) {
        summaryHeaderConditions = condition
    }

    override fun clearData() {
        // The parent is cleared first, then the delegate is rebuilt from the current
        // updateThrottle value.
        super.clearData()
        loaderDelegate = TimelineLoaderDelegate(contextFactory, updateThrottle)
        filter = null
        summaryItem = null
    }

    override fun refreshData(data: Data): FilteredTimelineData {
        // Throws ClassCastException when given data of another type.
        return reloadFromCache(data as FilteredTimelineData)
    }

    override fun loadTransactions(filter: OperationPredicate, showHeader: Boolean): List<Any> {
        reloadWithFilter(filter, showHeader)
        // Sections are built from the data that reloadWithFilter has just stored.
        return TimelineSectionVO.factory.toSections(data!!)
    }

    override fun getFilteredSnapshot(): ListResult? {
        val state = data as FilteredTimelineData? ?: return null
        // Pages at the top; an empty page returns null and changes nothing. Headers are prepended
        // to the new page only, with the same bounds checks.
        val list = loaderDelegate.fetchMoreTop().toMutableList<TimelineRowBuilder>()
        if (list.isEmpty()) return null
        val header = TransactionQuery.headerDate(filter, updateThrottle)
        prependHeaders(list, header)
        // The result pairs sections built from state with the outcome of applying the insert.
        val newData = state.applyChanges4(mapOf(Pair(ChangeType.INSERT, list)))
        return ListResult(TimelineSectionVO.factory.toSections(state), newData)
    }

    override fun getLastSnapshot(): ListResult? {
        val state = data as FilteredTimelineData? ?: return null
        // Same as getFilteredSnapshot, but pages at the bottom.
        val list = loaderDelegate.fetchMoreBottom().toMutableList<TimelineRowBuilder>()
        if (list.isEmpty()) return null
        val header = TransactionQuery.headerDate(filter, updateThrottle)
        prependHeaders(list, header)
        val newData = state.applyChanges4(mapOf(Pair(ChangeType.INSERT, list)))
        return ListResult(TimelineSectionVO.factory.toSections(state), newData)
    }

    /**
     * Only items dated within the range already loaded count as included.
     */
    override fun isIncluded(item: TimelineTransaction): Boolean = loaderDelegate.isDateWithinLoadedRange(item.date)

    override fun loadSortedTransactions(
        dataFilter: OperationPredicate,
        scope: Predicate?,
        showHeader: Boolean,
        summaryFlag: Boolean,
        includeTransfers: Boolean
    ): List<Any> {
        reloadWithScope(dataFilter, scope, showHeader, summaryFlag, includeTransfers)
        return TimelineSectionVO.factory.toSections(data!!)
    }

    override fun getRelatedObjects(item: TimelineTransaction): List<Any> {
        applyItemChange(item)
        return TimelineSectionVO.factory.toSections(data!!)
    }

    override fun getSnapshotGrouped(event: TimelineChange): ListResult? {
        if (event is ChangeSet) {
            // A ChangeSet resets the delegate's context before the parent handles the event; other
            // events leave it as it is.
            loaderDelegate.resetContext()
        }
        return super.getSnapshotGrouped(event)
    }

    override fun collectSelectedIds(modifier: (MoneyObject) -> Unit): Set<String> {
        // The modifier runs through both delegate updates, and the returned id sets are combined
        // without duplicates.
        return loaderDelegate.updateTransactions(modifier) + loaderDelegate.updateMoneyObjects(modifier)
    }

    protected fun reloadFromCache(cache: FilteredTimelineData): FilteredTimelineData {
        // Passes the stored fields back in the order reloadWithScope wrote them, so a refresh
        // repeats the last scoped load with newly loaded rows.
        return reloadWithScope(cache.filter, cache.groupSettings, cache.isShowEmpty, cache.isExpanded, cache.isEditable)
    }
}
