/*
 * Wraps BudgetService with in-memory caches so repeated queries reach the parent service less
 * often. Budget rows are memoized per month, and the whole map is dropped after any update made
 * through this instance. Transactions and reminder markers each keep a list sorted by toRecord()
 * together with the earliest date it covers. A request first extends that list backward through
 * refreshCache, then collectOperations cuts the requested ranges out of it with binary search.
 */
package ru.dalretra.mobile.domain.service.plan

import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.domain.service.budget.BudgetService
import ru.dalretra.mobile.platform.DateFactory
import ru.dalretra.mobile.platform.PlatformDate
import range.DateRange

internal class BudgetServiceWithCache(
    context: ManagedObjectContext,
    now: PlatformDate
) : BudgetService(context, now) {
    private val budgetsByMonth = HashMap<MonthPeriod, List<BudgetRow>>()
    /**
     * Pairs the earliest date the cached list covers with that list. MAX_DATE with an empty list
     * means nothing is cached yet, so the first request fetches everything from its earliest start
     * onward.
     */
    private var transactionsState: Pair<PlatformDate, List<MoneyOperation>> = Pair(DateFactory.MAX_DATE, emptyList())
    private var reminderMarkersState: Pair<PlatformDate, List<MoneyOperation>> = Pair(DateFactory.MAX_DATE, emptyList())
    override fun updateBudgets(
        month: MonthPeriod,
        rows: MutableList<BudgetRow>,
        previousBudgetsById: Map<BudgetRow.RowId, BudgetRow>
    ) {
        super.updateBudgets(month, rows, previousBudgetsById)
        // Clears every month, not just the updated one, so the next fetchBudgets reloads all
        // months from the parent.
        budgetsByMonth.clear()
    }

    override fun fetchBudgets(months: List<MonthPeriod>): List<BudgetRow> = months.flatMap { month ->
        budgetsByMonth.getOrPut(month) { super.fetchBudgets(listOf(month)) }
    }

    override fun fetchReminderMarkers(dates: List<DateRange<PlatformDate>>): List<MoneyOperation> {
        reminderMarkersState = refreshCache(reminderMarkersState, dates) { super.fetchReminderMarkers(it) }
        return collectOperations(reminderMarkersState.second, dates)
    }

    override fun fetchTransactions(dates: List<DateRange<PlatformDate>>): List<MoneyOperation> {
        transactionsState = refreshCache(transactionsState, dates) { super.fetchTransactions(it) }
        return collectOperations(transactionsState.second, dates)
    }

    private fun refreshCache(
        state: Pair<PlatformDate, List<MoneyOperation>>,
        dates: List<DateRange<PlatformDate>>,
        fetch: (dates: List<DateRange<PlatformDate>>) -> List<MoneyOperation>
    ): Pair<PlatformDate, List<MoneyOperation>> {
        // The any check also keeps reduce from running on an empty list, where it would throw.
        if (dates.any { !it.isEmpty }) {
            // fetch only the part that lies before the already cached period
            val from = dates.map { it.start ?: DateFactory.MIN_DATE }.reduce { acc, it -> minOf(acc, it) }
            // Only an earlier start triggers a fetch, because the cache already reaches to the
            // open end and later ranges are served from memory. For example, if the cache starts
            // at day 10, a request starting at day 1 fetches day 1 up to day 10 and prepends it.
            if (from < state.first) {
                // MIN_DATE and MAX_DATE are turned back into null bounds, so the first fetch has
                // an open end.
                val range = DateRange(
                    if (from != DateFactory.MIN_DATE) from else null,
                    if (state.first != DateFactory.MAX_DATE) state.first else null
                )
                val fetched = fetch(listOf(range)).sortedBy { it.toRecord() }
                // Prepending keeps the order only because everything fetched lies before the old
                // start. The new list replaces the old one instead of mutating it.
                return Pair(from, fetched + state.second)
            }
        }
        return state
    }

    private fun collectOperations(
        list: List<MoneyOperation>,
        dates: List<DateRange<PlatformDate>>
    ): List<MoneyOperation> {
        if (dates.isEmpty()) return emptyList()
        if (dates.size == 1) return findOperationsInRange(list, dates[0])
        // Ranges are sorted by start so results come out in range order, with a null start
        // counting as MIN_DATE.
        val sortedDates = dates
            .sortedBy { (it.start ?: DateFactory.MIN_DATE) }
        val operations = sortedDates.flatMap { findOperationsInRange(list, it) }
        var previousInterval = sortedDates[0]
        var isSorted = true
        for (index in 1 until sortedDates.size) {
            // Adjacent ranges overlap when the next starts before the previous one ends. [1,5) and
            // [3,8) overlap, but [1,5) and [5,8) do not, since findOperationsInRange treats the
            // end as exclusive.
            if ((sortedDates[index].start ?: DateFactory.MIN_DATE) < (previousInterval.end ?: DateFactory.MAX_DATE)) {
                isSorted = false
                break
            }
            previousInterval = sortedDates[index]
        }
        if (!isSorted) {
            // overlapping ranges may return the same operation more than once
            return operations.toSet().sortedBy { it.toRecord() }
        }
        return operations
    }

    private fun findOperationsInRange(
        list: List<MoneyOperation>,
        range: DateRange<PlatformDate>
    ): List<MoneyOperation> {
        // Requires the list to be ordered by date ascending. The result is a subList view into the
        // cached list, not a copy.
        if (range.isEmpty) return emptyList()
        val from = range.start ?: DateFactory.MIN_DATE
        val to = range.end ?: DateFactory.MAX_DATE
        // first operation inside the range
        var low = 0
        var high = list.size - 1
        var index = -1
        while (low <= high) {
            val middle = (low + high) ushr 1
            val date = list[middle].date
            // Classifies an operation as before, inside or after the half-open range [from, to).
            val comparison = when {
                date < from -> -1
                date >= to -> 1
                else -> 0
            }
            if (comparison < 0) {
                low = middle + 1
            } else if (comparison > 0) {
                high = middle - 1
            } else {
                index = middle
                // A match keeps high at middle so the search keeps moving left, and stopping once
                // low reaches middle avoids looping on the same pair.
                if (low == middle) break
                high = middle
            }
        }
        if (index < 0) return emptyList()
        // last operation inside the range
        low = index
        high = list.size - 1
        var lastIndex = index
        while (low <= high) {
            val sum = low + high
            // Rounds the midpoint up so that low = middle always advances. With low 2 and high 3,
            // a rounded-down midpoint would pick 2 again forever.
            val middle = (sum and 1) + (sum ushr 1)
            val date = list[middle].date
            val comparison = when {
                date < from -> -1
                date >= to -> 1
                else -> 0
            }
            if (comparison < 0) {
                low = middle + 1
            } else if (comparison > 0) {
                high = middle - 1
            } else {
                lastIndex = middle
                if (high == middle) break
                low = middle
            }
        }
        // With dates 1,3,5,7,9 and range [4,8), the first search settles on index 2 and the second
        // on index 3, giving 5 and 7.
        return list.subList(index, lastIndex + 1)
    }
}
