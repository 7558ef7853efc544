/*
 * Builds the top-categories insight block when a refresh is triggered. It reads the user and a
 * report filter from repository storage, builds an outcome report grouped by tag for the current
 * period, and asks it for rows covering the three preceding periods. Non-zero tag amounts from
 * those rows are summed per tag, and the five largest become items with a per-period average and a
 * share of the three-period sum. The result is empty for other triggers, fewer than three non-zero
 * rows, or fewer than three distinct tags.
 */
package ru.dalretra.mobile.domain.service.inbox.insight.topcategories

import app.dalretra.period.Period
import app.dalretra.util.Decimal
import ru.dalretra.mobile.domain.service.report.ReportFilter

internal suspend fun TopCategoriesInsightServiceImpl.loadInsight(
    trigger: TopCategoriesInsightServiceImpl.Trigger,
): InsightResult {
    if (trigger != TopCategoriesInsightServiceImpl.Trigger.Refresh) return InsightResult(null)
    val storage = DataContext(dependencies.repository)
    val analyticsUser = storage.findUser()
    val analyticsFilter = createReportFilter(storage, null)
    val currentDate = dependencies.now()
    // The period starts on the user's monthStartDay, so it need not match a calendar month.
    val currentMonth = Period(currentDate, analyticsUser.monthStartDay)
    val previousMonths =
        (1..3).map { offset -> currentMonth.shift(-offset) }
    val currentMonthReport = ReportBuilder(
        storage,
        analyticsFilter,
        currentMonth,
        ReportFilter.Type.OUTCOME,
        ReportFilter.GroupBy.TAG,
    )
    // The current period's outcome total is the second value of every Measured built below.
    val totalValue = currentMonthReport.summary().amount
    val previousMonthsReport = currentMonthReport.rows(previousMonths)
    val nonZeroCount = previousMonthsReport.count { it.amount.signum() != 0 }
    if (nonZeroCount < 3) return InsightResult(null)
    var average = Decimal.ZERO
    previousMonthsReport.forEach { average += it.amount }

    // Sum of the non-zero tag amounts over all previous months
    val tagTotalAmounts = mutableMapOf<String?, Decimal>()
    previousMonthsReport.forEach { row ->
        row.children.filter { it.key is ReportRowKey.TagKey }.forEach { sub ->
            val id = (sub.key as ReportRowKey.TagKey).tagId
            // Skipping zero amounts keeps all-zero tags from counting toward the three-tag
            // minimum.
            if (sub.amount.signum() != 0) {
                tagTotalAmounts[id] = (tagTotalAmounts[id] ?: Decimal.ZERO) + sub.amount
            }
        }
    }
    if (tagTotalAmounts.size < 3) return InsightResult(null)

    // Largest totals first, at most five entries.
    val topTagAmounts = tagTotalAmounts.entries.sortedByDescending { it.value }.take(5)
    val average2 = topTagAmounts.map { item ->
        val localAverage = item.value / Decimal(previousMonths.size)
        val insightKey = item.key?.let {
            val tag = storage.findByIdOrNull<Tag>(it)
                ?: return@map null
            val number = tag.number
            InsightKey(
                id = it,
                title = tag.title(),
                uuid = tag.uuid(),
                color = if (number != null) InsightColor.Value(number.toLong()) else InsightColor.Hash(it.hashCode()),
            )
        } ?: InsightKey(id = null, title = null, uuid = null, color = InsightColor.Default)
        // For example, 300 out of a 1200 sum gives 25.0; a zero sum gives 0.0 instead of dividing.
        val percent = if (average.signum() != 0) {
            (Decimal(100) * (item.value / average)).toDouble()
        } else {
            0.0
        }
        CategoryItem(key = insightKey, measured = Measured(localAverage, totalValue), percent = percent)
    }.filterNotNull()
    var totalAverage = Decimal.ZERO
    // Sums the averages of the kept items only.
    average2.forEach { totalAverage += it.measured.value }
    // The mean outcome per previous period: the summed amounts divided by 3.
    val actual = Measured(
        average / previousMonths.size.toDecimal(),
        totalValue,
    )
    val insightCard = TopCategoriesSummary(
        items = average2,
        totalAverage = Measured(
            totalAverage,
            totalValue,
        ),
        actual = actual,
        percent = average2.sumOf { it.percent },
    )
    val actualAverage = insightCard.actual
    val average3 = InsightBlock(
        id = "insight_top_categories",
        priority = 100,
        items = insightCard.items.map {
            InsightItem(
                key = it.key,
                measured = it.measured,
                percent = it.percent,
            )
        },
        totalAverage = insightCard.totalAverage,
        actual = actualAverage,
        percent = insightCard.percent,
        formattedTotalValue = insightCard.totalAverage.format(Decimal.PLAIN),
        formattedAverage = actualAverage.format(Decimal.PLAIN),
        formattedPercent = insightCard.percent.toDecimal().format(LocaleProvider.current.get()!!),
    )
    return InsightResult(block = average3)
}
