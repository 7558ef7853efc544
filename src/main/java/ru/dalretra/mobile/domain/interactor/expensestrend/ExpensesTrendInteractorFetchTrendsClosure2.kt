/*
 * Builds an expenses trend result over a list of periods, with per-category trends and the overall
 * change from the first period to the last. A TrendReportLoader fetches one report item per
 * period. Each item's total goes into a per-period list, and each of its children goes through a
 * TrendProcessor together with its tag. The processor is given three maps, which are then read to
 * build one TagTrend per category key. The TagTrends are sorted, and the per-period totals become
 * rounded points used for the overall percentage.
 */
package ru.dalretra.mobile.domain.interactor.expensestrend

import app.dalretra.period.Period2
import app.dalretra.util.Decimal
import app.dalretra.util.RoundingMode
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.entity.UserSpace
import unnamed.AnalyticsUser
import unnamed.ExpensesTrendResult
import unnamed.FilterBuilder
import unnamed.ModelStore
import unnamed.ReportFilter
import unnamed.TagEntity
import unnamed.TagTrend
import unnamed.TagTrendAverageComparator
import unnamed.TrendCategory
import unnamed.TrendCategoryKey
import unnamed.TrendPoint
import unnamed.TrendProcessor
import unnamed.TrendReportLoader
import unnamed.ValueHolder

internal class ExpensesTrendInteractorFetchTrendsClosure2(
    private val repository: ModelStore,
    private val filter: ReportFilter?,
    private val interactor: ExpensesTrendInteractor,
    private val calculationPeriods: List<Period2>
) : suspend (CoroutineScope) -> ExpensesTrendResult {

    override suspend fun invoke(scope: CoroutineScope): ExpensesTrendResult {
        val analyticsUser = AnalyticsUser(repository)
        val finalFilter = filter ?: FilterBuilder(interactor.userSpaceService, analyticsUser, UserSpace.Target.EXPENSES_TREND_REPORT).build()
        val currency = analyticsUser.accountContext().currency().info()
        val hundred = 100
        val zero = 0.0
        // calculationPeriods must not be empty, because first() throws on an empty list, and so do
        // the later first() and last() calls.
        val firstMonth = calculationPeriods.first()
        val month = calculationPeriods.size
        // The list is filled with zeros first, so the indexed writes below work, and a period with
        // no report item keeps a total of 0.
        val result = ArrayList<Double>(month).apply {
            repeat(month) { add(zero) }
        }
        val amountMap = HashMap<TrendCategoryKey, List<Decimal>>()
        val datePeriodMap = HashMap<TrendCategoryKey, Decimal>()
        val tagMap = HashMap<TrendCategoryKey, TagEntity>()
        val trendProcessor = TrendProcessor(firstMonth, interactor, tagMap, amountMap, datePeriodMap, month)
        val reportLoader = TrendReportLoader(analyticsUser, finalFilter, calculationPeriods.first())
        val expensesTrendList = reportLoader.load(calculationPeriods)
        // Report items are matched to calculationPeriods by position, so the loader may return at
        // most one item per period.
        expensesTrendList.forEachIndexed { index, periodItem ->
            val datePeriod = calculationPeriods[index]
            result[datePeriod.offsetFrom(firstMonth)] = periodItem.sum.toDouble()
            periodItem.children.forEach { item ->
                val tag = if (item.key is TrendCategory) reportLoader.tagsById.value[(item.key as TrendCategory).id] else null
                trendProcessor(datePeriod, item, tag)
            }
        }
        val categoryKeys: Collection<TrendCategoryKey> = datePeriodMap.keys
        val tagTrends = ArrayList<TagTrend>()
        val months = ArrayList<Double>(month).apply {
            repeat(month) { add(zero) }
        }
        for ((id, amounts) in amountMap) {
            // A key with amounts but no entry in datePeriodMap gets a total of zero.
            val totalAmount = datePeriodMap[id] ?: Decimal.ZERO
            val tag = tagMap[id]
            val tagId = tag?.id()
            val title = tag?.title()
            val image = tag?.image()
            val info = ValueHolder(totalAmount, currency)
            val firstAmount = amounts.first()
            // percentage relative to the first period; sign only when the first period is zero
            val average = if (firstAmount.signum() != 0) {
                totalAmount.div(firstAmount.abs()).times(Decimal(hundred))
            } else {
                Decimal(hundred).times(Decimal(totalAmount.signum()))
            }
            val trend = amounts.mapIndexed { index, amount ->
                val datePeriod = firstMonth.shifted(index)
                TrendPoint(datePeriod, ValueHolder(amount, currency))
            }
            tagTrends.add(TagTrend(id, tagId, title, image, info, average, trend))
        }
        if (tagTrends.size > 1)
            tagTrends.sortWith(TagTrendAverageComparator(19))
        // The period starts at the first period's start and lasts until the start of the period
        // after the last one.
        val totalPeriod = Period2(
            calculationPeriods.first().startDate(),
            calculationPeriods.last()
                .shifted(1).startDate()
                .differenceFrom(calculationPeriods.first().startDate())
        )
        val months2 = mutableListOf<TrendPoint>()
        calculationPeriods.forEachIndexed { index, datePeriod ->
            val value = Decimal(result[index]).round(2, RoundingMode.HALF_UP)
            months2.add(TrendPoint(datePeriod, ValueHolder(value, currency)))
        }
        // The amount here is the change from the first period to the last, not a mean: a first
        // total of 200 and a last total of 250 give 50.
        val average = months2.last().value.amount.minus(months2.first().value.amount)
        val firstTotal = months2.first().value.amount
        // percentage change between the first and the last period
        val monthlyAverage = if (firstTotal.signum() != 0) {
            average.div(firstTotal.abs()).times(Decimal(hundred))
        } else {
            Decimal(hundred).times(Decimal(average.signum()))
        }
        return ExpensesTrendResult(totalPeriod, ValueHolder(average, currency), monthlyAverage, months2, tagTrends.toList())
    }
}
