/*
 * Compares a period against the average of the periods just before it. Each invoke shifts the
 * given period back by 1 to basePeriodsCount steps, builds a filter and a ComparisonContext, and
 * computes data for all periods in one calculatePeriodsData call. All entries but the last are
 * averaged: their rows are merged by id through RowAverager, and their chart points are averaged
 * index by index. createComparison then gets this averaged entry followed by the given period's
 * own entry.
 */
package ru.dalretra.mobile.domain.interactor.periodcomparison

import app.dalretra.period.Period2
import app.dalretra.util.Decimal
import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsMapper
import unnamed.AnalyticsUser
import unnamed.CashbackDate
import unnamed.ChartPoint
import unnamed.ComparisonContext
import unnamed.ComparisonRowType
import unnamed.ModelStore
import unnamed.PeriodComparisonCalculator
import unnamed.PeriodComparisonData
import unnamed.RowAverager
import unnamed.ValueHolder

internal class PeriodComparisonInteractorFetchComparisonWithAverageClosure2(
    private val basePeriodsCount: Int,
    private val maxNumberOfRows: Int,
    private val now: CashbackDate,
    private val repository: ModelStore,
    private val period: Period2,
    private val rowTypes: Set<ComparisonRowType>?,
    private val interactor: PeriodComparisonInteractor,
    private val calculateChildCategories: Boolean,
    private val calculateDisappearedCategories: Boolean
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val analyticsUser = AnalyticsUser(repository)
        // For basePeriodsCount = 3 the range -3..-1 yields shifts -3, -2 and -1, and a count of 0
        // yields no base periods.
        val basePeriods: List<Period2> = (-basePeriodsCount..-1).map { period.shift(it) }
        // The base periods come first from oldest to newest, then the given period.
        val periods = basePeriods + listOf(period)
        CashbackDate()
        val accounts = AnalyticsMapper.mapAccounts(analyticsUser)
        val filter = PeriodComparisonCalculator.createFilter(
            interactor.baseFilter,
            rowTypes,
            accounts,
            analyticsUser,
            interactor.syncer
        )
        val neededSumsWithProperties = ComparisonContext(analyticsUser, filter, period, null, 24)
        // A row filter is built only when rowTypes is non-null; otherwise null is passed.
        val comparisons = PeriodComparisonCalculator.calculatePeriodsData(
            periods,
            neededSumsWithProperties,
            now,
            rowTypes?.let { PeriodComparisonCalculator.createRowFilter(it, analyticsUser, filter.options) }
        )
        val balance = neededSumsWithProperties.summary().total()
        // Every entry except the last one takes part in the average
        val comparisonWithAverage = comparisons.subList(0, (comparisons.size - 1).coerceAtLeast(0))

        // Rows of each period indexed by id: direct children, the root itself and grandchildren
        val rowsByIdList = comparisonWithAverage.map { data ->
            val root = data.root
            // Rows go in as children, then the root, then grandchildren. associateByTo overwrites
            // on a duplicate id, so a later grandchild replaces an earlier row with the same id.
            // getOrPut adds the root only if no child already has its id.
            val rowsById = root.children.associateByTo(LinkedHashMap()) { it.id }
            rowsById.getOrPut(root.id) { root }
            for (child in root.children) {
                child.children.associateByTo(rowsById) { it.id }
            }
            rowsById
        }
        val averageRowsById = PeriodComparisonCalculator.mergeRows(RowAverager, rowsByIdList)

        // This is taken from the newest base period, not from comparisons.last().
        val currentPeriodRowsSummary = comparisonWithAverage.last().period

        val sizes = comparisonWithAverage.maxOf { it.points.size }
        val rowsWithAverageSum = (0 until sizes).map { index ->
            // Shorter periods repeat their last point
            val neededRowsToCalculateAverage = comparisonWithAverage.map {
                // Example: with base periods of 28 and 31 points, index 29 pairs the 31-point
                // period's own point with the 28-point period's point 27.
                it.points.getOrNull(index) ?: it.points.last()
            }
            // Example: amounts 100, 200 and 300 sum to 600, and dividing by 3 gives 200.
            val average = neededRowsToCalculateAverage
                .fold(Decimal.ZERO) { acc, point -> acc + point.value.amount }
                .div(Decimal(neededRowsToCalculateAverage.size))

            // The date comes from the newest base period's point and the currency from the oldest
            // one's.
            ChartPoint(
                false,
                neededRowsToCalculateAverage.last().date,
                ValueHolder(average, neededRowsToCalculateAverage.first().value.currency)
            )
        }

        return PeriodComparisonCalculator.createComparison(
            listOf(
                PeriodComparisonData(currentPeriodRowsSummary, averageRowsById, rowsWithAverageSum),
                comparisons.last()
            ),
            neededSumsWithProperties,
            accounts,
            balance,
            maxNumberOfRows,
            calculateChildCategories,
            calculateDisappearedCategories
        )
    }
}
