/*
 * Holds every colour the plan chart draws with: axes and their labels, the zero line, the scrim
 * over negative values, placeholder text, markers, the selected-day line and the income and
 * expense lines. Each of the four lines has an active and a non-active colour, and the getters
 * below pick one from a single flag, so callers never branch on it.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.ui.graphics.Color

data class PlanChartColors(
    val background: Color,
    val xAxis: Color,
    val xAxisValues: Color,
    val xAxisCurrentValue: Color,
    val xAxisSelectedValueBackground: Color,
    val xAxisSelectedValue: Color,
    val xAxisSelectedValueIcon: Color,
    val yAxisValues: Color,
    val zeroLine: Color,
    val negativeBackgroundScrim: Color,
    val placeholderText: Color,
    val incomeLineFactActive: Color,
    val incomeLinePlanActive: Color,
    val incomeLineFactNonActive: Color,
    val incomeLinePlanNonActive: Color,
    val expenseLineFactActive: Color,
    val expenseLinePlanActive: Color,
    val expenseLineFactNonActive: Color,
    val expenseLinePlanNonActive: Color,
    val excessLineScrim: Color,
    val currentMarker: Color,
    val selectedMarker: Color,
    val excessSelectedMarker: Color,
    val expenseSelectedMarker: Color,
    val selectedDayLine: Color,
) {
    /**
     * True gives the active colour and false the non-active one, so getExpenseLineFact(false)
     * returns expenseLineFactNonActive.
     */
    fun getExpenseLineFact(isActive: Boolean) =
        if (isActive) expenseLineFactActive else expenseLineFactNonActive
    
    fun getExpenseLinePlan(isActive: Boolean) =
        if (isActive) expenseLinePlanActive else expenseLinePlanNonActive
    
    fun getIncomeLineFact(isActive: Boolean) =
        if (isActive) incomeLineFactActive else incomeLineFactNonActive
    
    fun getIncomeLinePlan(isActive: Boolean) =
        if (isActive) incomeLinePlanActive else incomeLinePlanNonActive
}
