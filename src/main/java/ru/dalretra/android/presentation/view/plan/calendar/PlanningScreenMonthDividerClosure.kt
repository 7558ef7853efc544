/*
 * Draws a thin curved divider behind a cell. A new path starts at the bottom-left corner and runs
 * as a cubic curve to the top-right corner, then is stroked 1dp wide in the sheet colour at half
 * alpha.
 */
package ru.dalretra.android.presentation.view.plan.calendar

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import ru.dalretra.android.presentation.view.theme.ZenColor

internal object PlanningScreenMonthDividerClosure : Function1<DrawScope, Unit> {
    override fun invoke(drawBehindCell: DrawScope) {
        drawMonthDivider(drawBehindCell)
    }

    fun drawMonthDivider(drawBehindCell: DrawScope) {
        val dividerPath = Path()
        dividerPath.moveTo(0f, drawBehindCell.size.height)
        val ratio = 1.6f
        // Both control points sit 1.6dp outside the cell, above and to the left, which bends the
        // curve. At density 2 that offset is -3.2px and the stroke is 2px wide.
        dividerPath.cubicTo(
            0f,
            -with(drawBehindCell) { Dp(ratio).toPx() },
            -with(drawBehindCell) { Dp(ratio).toPx() },
            0f,
            drawBehindCell.size.width,
            0f
        )

        drawBehindCell.drawPath(
            path = dividerPath,
            color = ZenColor.sheet.copy(alpha = 0.5f),
            style = Stroke(
                width = with(drawBehindCell) { Dp(1f).toPx() },
                join = StrokeJoin.Companion.c()
            )
        )
    }
}
