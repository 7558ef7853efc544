/*
 * Holds serializable plan-summary chart data: dates along x, decimal labels along y, and float
 * series for expenses and incomes.
 */
package ru.dalretra.mobile.domain.interactor.plan.summary

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.platform.PlatformDate as CalendarDate
import ru.dalretra.mobile.platform.Decimal as ChartValue

@Serializable
data class PlanSummaryChart(
    val xAxis: List<CalendarDate>,
    val yAxis: List<ChartValue>,
    val yZeroPosition: Float,
    val expensesLine: List<Float>,
    val incomesLine: List<Float>,
    val type: Type,
    val currentX: Int?,
    val selectedX: Int?,
    val placeholder: String? = null
) {
    /**
     * Encoded by constant name, so renaming an entry breaks previously serialized data.
     */
    @Serializable
    enum class Type {
        FACT,
        PLAN,
        COMBO,
        ZERO
    }
}
