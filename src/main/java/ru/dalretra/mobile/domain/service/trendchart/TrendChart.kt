/*
 * Holds a computed trend chart: items for consecutive periods, each with a partial and a full
 * amount, plus summary figures as produced by TrendChartBuilder.
 */
package ru.dalretra.mobile.domain.service.trendchart

import amount.Amount
import app.budget.Instrument2
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.platform.Decimal

data class TrendChart(
    val items: List<Item>,
    val percentToMean: Decimal,
    val budgetResidue: Amount<Instrument2>,
    val budgeted: Amount<Instrument2>,
    val tag: String?,
    val periodLength: Int,
    val type: Type
) {

    enum class Type { INCOME, OUTCOME }
    data class Item(
        var value: Amount<Instrument2>,
        var total: Amount<Instrument2>,
        var month: MonthPeriod
    )
}
