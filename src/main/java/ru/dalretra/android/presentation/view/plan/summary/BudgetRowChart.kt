/*
 * Draws a thin horizontal budget bar on a Compose canvas. A solid segment shows the value
 * fraction, an excess segment may be wrapped in bracket marks, a dotted scale line fills the rest,
 * and an optional day marker icon can be added. BudgetRowChart chooses a color set and passes the
 * row's fractions to PlanRowBarChart. PlanRowBarChart moves one cursor point along the bar, so
 * each segment starts where the previous one ended. In right-to-left layouts the cursor starts at
 * the right edge and every step is multiplied by -1.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.PointMode
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow
import ru.dalretra.mobile.platform.Locale2

@Composable
fun BudgetRowChart(chart: PlanSummaryRow.Chart, locale: Locale2) {

    val value = chart.value
    val excessValue = chart.excessValue
    val dayPosition = chart.dayPosition

    // Non-income rows always get default colors. Income rows get positive colors when there is any
    // excess, otherwise negative colors.
    val colors = when {
        chart.isIncome.not() -> BarChartColors.defaultColors()
        chart.excessValue > 0f -> BarChartColors.positiveColors()
        else -> BarChartColors.negativeColors()
    }

    PlanRowBarChart(
        value = value,
        excessValue = excessValue,
        modifier = Modifier
            .fillMaxWidth()
            .height(16.dp),
        colors = colors,
        dayPosition = dayPosition
    )
}


@Composable
fun PlanRowBarChart(
    value: Float,
    excessValue: Float,
    modifier: Modifier = Modifier,
    colors: BarChartColors = BarChartColors.defaultColors(),
    filledLineWidth: Dp = 1.dp,
    dayPosition: Float? = null,
) {
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl

    val dayIndicator = painterResource(id = R.drawable.ic_day_indicator)

    // This sign multiplies every horizontal step, so the same arithmetic draws leftward in RTL.
    val direction = if (isRtl) -1 else 1

    Canvas(modifier = modifier) {

        // The line sits 3.5dp above the bottom edge, which leaves room above it for the day icon
        // drawn from 3dp down.
        val startPoint = Offset(
            x = if (isRtl) size.width else 0f,
            y = size.height - 3.5.dp.toPx()
        )

        var currentPoint = startPoint

        // Fractions scale by canvas width: with width 300px and value 0.4 the cursor moves 120px,
        // to x=120 in LTR or x=180 in RTL.
        if (value > 0f) {
            currentPoint = Offset(
                x = currentPoint.x + size.width * value * direction,
                y = currentPoint.y
            )
            drawLine(
                color = colors.valueLineColor,
                start = startPoint,
                end = currentPoint,
                strokeWidth = filledLineWidth.toPx()
            )
        }
        if (excessValue > 0f) {
            // This is the horizontal room reserved for one bracket: 2dp plus two line widths, e.g.
            // 4px + 4px = 8px at density 2.
            val pragmaSpace = 2.dp.toPx() + filledLineWidth.toPx() * 2

            val excessLenght = if (value > 0f) {
                drawStripe(currentPoint, false, colors.excessBracketsColor, filledLineWidth, direction)
                currentPoint = currentPoint.copy(x = currentPoint.x + direction * pragmaSpace)

                // With brackets, the excess line is shortened by 1.5 bracket spaces: width 300,
                // excess 0.2 and space 8 give 60 - 12 = 48px.
                size.width * excessValue - (pragmaSpace * 1.5f)
            } else {
                size.width * excessValue
            }

            drawLine(
                color = colors.excessLineColor,
                start = currentPoint,
                end = Offset(
                    x = currentPoint.x + direction * excessLenght,
                    y = currentPoint.y
                ),
                strokeWidth = filledLineWidth.toPx()
            )
            currentPoint = currentPoint.copy(x = currentPoint.x + excessLenght * direction)

            // The closing bracket is mirrored and only drawn when the opening one was, that is
            // when value is positive.
            if (value > 0f) {
                drawStripe(currentPoint, true, colors.excessBracketsColor, filledLineWidth, direction)
                currentPoint = currentPoint.copy(x = currentPoint.x + pragmaSpace * direction)
            }
        }

        // The dotted remainder runs from the cursor to the far edge (1dp dash, 2dp gap) and is
        // skipped once the fractions sum to 1 or more.
        if (value + excessValue < 1f) {
            drawLine(
                color = colors.scaleColor,
                start = currentPoint,
                end = Offset(
                    x = if (isRtl) 0f else size.width,
                    y = currentPoint.y
                ),
                strokeWidth = 1.dp.toPx(),
                pathEffect = PathEffect.dashPathEffect(
                    intervals = floatArrayOf(1.dp.toPx(), 2.dp.toPx()),
                    phase = 0f
                )
            )
        }

        dayPosition?.let {
            // In RTL the position is mirrored, so 0.25 lands at 75% of the width measured from the
            // left.
            val day = if (isRtl) 1 - it else it
            val dayOffset = size.width * day
            translate(dayOffset - 3.dp.toPx(), 3.dp.toPx()) {
                with(dayIndicator) {
                    draw(size = this.intrinsicSize)
                }
            }
        }
    }
}

// Draws the bracket that separates the excess part of the bar
private fun DrawScope.drawStripe(
    start: Offset,
    isMirrored: Boolean,
    color: Color,
    strokeWidth: Dp,
    direction: Int,
) {
    // The six points form a connected polyline: a top tick, a vertical bar at endCloseX and a
    // bottom tick. With 2px stroke and 1dp = 2px in LTR, endCloseX is x+4. Unmirrored, the ticks
    // run from x+3 to x+7, pointing forward. Mirrored, they run from x+5 back to x+1.
    val stripWidth = strokeWidth.toPx()
    val halfStripWidth = stripWidth * 0.5f

    val endCloseX = start.x + (stripWidth + 1.dp.toPx()) * direction
    val endFarX = if (isMirrored) endCloseX + halfStripWidth * direction else endCloseX - halfStripWidth * direction
    val endInnerX = if (isMirrored) endFarX - 2 * stripWidth * direction else endFarX + 2 * stripWidth * direction
    val endUpperY = start.y - stripWidth * 2 * direction
    val endLowerY = start.y + stripWidth * 2 * direction

    drawPoints(
        points = listOf(
            Offset(endFarX, endUpperY),
            Offset(endInnerX, endUpperY),
            Offset(endCloseX, endUpperY),
            Offset(endCloseX, endLowerY),
            Offset(endFarX, endLowerY),
            Offset(endInnerX, endLowerY)
        ),
        pointMode = PointMode.Polygon,
        color = color,
        strokeWidth = stripWidth
    )
}
