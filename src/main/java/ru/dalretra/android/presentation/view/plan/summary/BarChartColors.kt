package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.runtime.Composable
import ru.dalretra.android.presentation.view.theme.ZenColor

import androidx.compose.ui.graphics.Color

/**
 * Colours for drawing a bar chart: the value line, excess line and brackets, and the scale.
 */
data class BarChartColors(
    val valueLineColor: Color,
    val excessLineColor: Color,
    val excessBracketsColor: Color,
    val scaleColor: Color
) {
    companion object {
        /** Expense rows: what is spent in the text colour, overspending in red. */
        @Composable
        fun defaultColors() = BarChartColors(
            ZenColor.Text.primary, ZenColor.Accents.red(), ZenColor.Accents.red(), ZenColor.SeparatorAndBorder.separator
        )

        /** Income rows over their plan: the excess in a lighter green. */
        @Composable
        fun positiveColors() = BarChartColors(
            ZenColor.Accents.green(), ZenColor.Accents.lightGreen(), ZenColor.Accents.green(), ZenColor.SeparatorAndBorder.separator
        )

        /** Income rows under their plan: what is missing in orange. */
        @Composable
        fun negativeColors() = BarChartColors(
            ZenColor.Accents.green(), ZenColor.Accents.orange(), ZenColor.Accents.orange(), ZenColor.SeparatorAndBorder.separator
        )
    }
}
