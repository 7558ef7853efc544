package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.ui.graphics.Color

/**
 * Colours for drawing a bar chart: the value line, excess line and brackets, and the scale.
 */
data class BarChartColors(
    val valueLineColor: Color,
    val excessLineColor: Color,
    val excessBracketsColor: Color,
    val scaleColor: Color
)
