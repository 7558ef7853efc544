package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import ru.dalretra.android.presentation.view.theme.ZenColor

/**
 * Sizes and theme colours of the plan summary chart: incomes in green, expenses in red, each plan
 * line a lighter shade of its fact line, and lines of the other mode greyed.
 */
object PlanSummaryChartDefaults {
    val chartHeight = 148.dp
    val xAxisLabelsHeight = 24.dp

    @Composable
    fun colors() = PlanChartColors(
        background = ZenColor.background,
        xAxis = ZenColor.SeparatorAndBorder.separator,
        xAxisValues = ZenColor.Text.secondary,
        xAxisCurrentValue = ZenColor.Text.primary,
        xAxisSelectedValueBackground = ZenColor.Text.primary,
        xAxisSelectedValue = ZenColor.background,
        xAxisSelectedValueIcon = ZenColor.background,
        yAxisValues = ZenColor.Text.secondary,
        zeroLine = ZenColor.SeparatorAndBorder.separator,
        negativeBackgroundScrim = ZenColor.Accents.red().copy(alpha = 0.08f),
        placeholderText = ZenColor.Text.secondary,
        incomeLineFactActive = ZenColor.Accents.green(),
        incomeLinePlanActive = ZenColor.Accents.lightGreen(),
        incomeLineFactNonActive = ZenColor.Text.disabled,
        incomeLinePlanNonActive = ZenColor.SeparatorAndBorder.separator,
        expenseLineFactActive = ZenColor.Accents.red(),
        expenseLinePlanActive = ZenColor.Accents.orange(),
        expenseLineFactNonActive = ZenColor.Text.disabled,
        expenseLinePlanNonActive = ZenColor.SeparatorAndBorder.separator,
        excessLineScrim = ZenColor.Accents.red().copy(alpha = 0.2f),
        currentMarker = ZenColor.Text.primary,
        selectedMarker = ZenColor.Accents.green(),
        excessSelectedMarker = ZenColor.Accents.red(),
        expenseSelectedMarker = ZenColor.Accents.orange(),
        selectedDayLine = ZenColor.Text.secondary,
    )
}
