/*
 * Drives a PieView as an animated ring whose arc and colour follow a value taken from the
 * animation progress, and draws a centred title for the item at that progress. Subclasses supply
 * the value, the item, its title text and the slice colour. onProgressChanged sets the arc angles
 * and colour on the view, while drawPie only draws the title.
 */
package ru.dalretra.android.presentation.view.smartbudget.blocks

import android.graphics.Canvas
import android.graphics.PointF
import androidx.core.content.ContextCompat
import amount.Amount
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.smartbudget.TitleRenderer
import ru.dalretra.android.presentation.view.utils.PieDrawer
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.PieView
import ru.dalretra.mobile.platform.Decimal

abstract class PieSliceBlock(pieView: PieView, private val totalSum: Decimal) : PieDrawer(pieView) {
    protected val greenColor = ContextCompat.getColor(getViewContext(), R.color.chart_green)
    protected val yellowColor = ContextCompat.getColor(getViewContext(), R.color.chart_yellow)
    protected val redColor = ContextCompat.getColor(getViewContext(), R.color.brand_red)
    /**
     * Assigning a new radius restyles the view's arc; the starting values reach the view only
     * through init, because property initialisers skip custom setters.
     */
    var innerRadius = ZenUtils.dpToPx(84f)
        set(value) {
            field = value
            pieView.setArcStyle(value.toFloat(), true, false)
        }
    var outerRadius = ZenUtils.dpToPx(88f)
        set(value) {
            field = value
            pieView.setOuterRadius(value.toFloat(), true)
        }
    private var visible = true

    protected open val titleColor: Int?
        get() = null

    private val titleRenderer = TitleRenderer(pieView.context, (2 * innerRadius).toFloat())

    init {
        pieView.setOuterRadius(outerRadius.toFloat(), true)
        pieView.setArcStyle(innerRadius.toFloat(), true, false)
        pieView.scaleColor = getBackgroundColor()
    }

    protected abstract fun formatTitle(amount: Amount<*>): String

    protected abstract fun valueAt(progress: Float): Decimal

    protected abstract fun itemAt(progress: Float): Amount<*>

    private fun drawTitle(canvas: Canvas, center: PointF, progress: Float) {
        val amount = itemAt(progress)
        // When both the total and the current item are zero, the title text is null and no title
        // colour is passed.
        if (totalSum.signum() == 0 && amount.signum() == 0) {
            titleRenderer.draw(amount, null, center, canvas)
        } else {
            titleRenderer.draw(amount, formatTitle(amount), center, canvas, titleColor)
        }
    }

    override fun onProgressChanged(progress: Float) {
        val value = valueAt(progress)
        var angle = computeSweepAngle(value, totalSum)
        // A value above a positive total gives a negative angle, e.g. 150 of 100 gives 2π·(1−1.5)
        // = −π, which is clamped to 0 so the branch below draws the full circle.
        if (angle < 0) angle = 0.0

        pieView.setColor(getSliceColor(value))
        // Negative values and non-positive totals sweep from 0 to the angle; otherwise the arc
        // runs from the angle to 2π, so 25 of 100 starts at 1.5π and covers a quarter circle.
        if (totalSum.signum() <= 0 || value.signum() < 0) {
            pieView.setStartAngle(0.0)
            pieView.setEndAngle(angle)
        } else {
            pieView.setStartAngle(angle)
            pieView.setEndAngle(2 * Math.PI)
        }
    }

    protected abstract fun getSliceColor(value: Decimal): Int

    // Full circle for a negative value without a positive total, otherwise the angle of the value's share of the total
    private fun computeSweepAngle(value: Decimal, total: Decimal): Double {
        return if (total.signum() <= 0 && value.signum() < 0) {
            2 * Math.PI
        } else if (total.signum() == 0) {
            0.0
        } else if (value.signum() < 0) {
            2 * Math.PI * value.abs().div(total).toDouble()
        } else {
            2 * Math.PI * (1 - value.div(total).toDouble())
        }
    }

    /**
     * With no positive total there is nothing to grow, so the animation takes zero time.
     */
    override fun getDuration(): Long =
        if (totalSum.signum() > 0) {
            super.getDuration()
        } else {
            0
        }

    override fun drawPie(canvas: Canvas, center: PointF, radius: Float, progress: Float) {
        if (visible) {
            drawTitle(canvas, center, progress)
        }
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
    }
}
