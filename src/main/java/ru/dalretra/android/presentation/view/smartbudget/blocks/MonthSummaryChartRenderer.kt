/*
 * Draws a monthly budget pie through PieSliceBlock, with an outer ring of one dash per day and a
 * marker for today. drawPie is the entry point: it draws the ring for the current animation
 * fraction, then lets the base class draw the pie. The overrides for slice colour, title, title
 * colour and animated value all read from the immutable Data. Only the ring width and the dash and
 * day-number switches can change after construction.
 */
package ru.dalretra.android.presentation.view.smartbudget.blocks

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.Size
import androidx.core.content.ContextCompat
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import amount.Amount
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.PieView
import ru.dalretra.mobile.platform.Decimal

class MonthSummaryChartRenderer(pieView: PieView, private val data: Data) : PieSliceBlock(pieView, data.total.sum) {
    private val icon: Drawable = pieView.resources.getDrawable(
        R.drawable.ic_calendar_background,
        getViewContext().theme
    )

    private var showDashes = true
    /**
     * When false, drawRing draws a line handle across the pie ring instead of the calendar icon
     * and day number.
     */
    private var showDayNumber = true
    private var ringWidth = ZenUtils.dpToPx(2f).toFloat()
    private var ringGap = ZenUtils.dpToPx(12f).toFloat()
    var strokeWidth: Float = ZenUtils.dpToPx(1f).toFloat()
        private set
    private val iconSize: Size = Size(ZenUtils.dpToPx(16f), ZenUtils.dpToPx(20f))
    /**
     * Lazy, so the stroke width and colour are read at the first draw rather than at construction;
     * the same holds for the other two paints.
     */
    private val passedPaint by lazy {
        Paint().apply {
            isDither = true
            isAntiAlias = true
            strokeWidth = this@MonthSummaryChartRenderer.strokeWidth
            style = Paint.Style.STROKE
            color = passedColor
        }
    }
    private val leftPaint by lazy {
        Paint().apply {
            isDither = true
            isAntiAlias = true
            strokeWidth = this@MonthSummaryChartRenderer.strokeWidth
            style = Paint.Style.STROKE
            color = leftColor
        }
    }
    private val dayTextPaint by lazy {
        Paint().apply {
            typeface = ZenUtils.loadTypeface("roboto_regular")
            textSize = ZenUtils.dpToPx(9f).toFloat()
            textAlign = Paint.Align.CENTER
            color = leftColor
            flags = Paint.ANTI_ALIAS_FLAG
            isDither = true
            isAntiAlias = true
        }
    }

    private val leftColor get() = textColor
    private val passedColor get() = secondaryColor

    /**
     * The dash ring starts ringGap outside the pie's outer radius and is ringWidth deep; both are
     * getters, so they follow later setRingWidth calls.
     */
    private val innerRadius2: Float get() = outerRadius + ringGap
    private val outerRadius2: Float get() = outerRadius + ringGap + ringWidth
    /**
     * Angle per day, so the days are spaced evenly around the full circle.
     */
    private val stepAngle = 2 * PI / data.daysInMonth

    private fun drawRing(canvas: Canvas, center: PointF, fraction: Float) {
        // The passed days grow with the animation fraction. Example: 30 days with 10 left at
        // fraction 1 gives 20 passed days, a passed angle of 4π/3 and a day angle of 2π/3.
        val daysPassed = (data.daysInMonth - data.daysLeft) * fraction
        val passedAngle = angleOf(kotlin.math.round(daysPassed).toInt())
        val dayAngle = angleOf(data.daysLeft)
        if (showDashes) {
            var i = 0.0
            // Passed dashes run clockwise from twelve o'clock, because x adds sin and y subtracts
            // cos on a y-down canvas; in the example, 20 dashes end just before 4π/3.
            while (i < passedAngle) {
                val x1 = center.x + innerRadius2 * sin(i).toFloat()
                val y1 = center.y - innerRadius2 * cos(i).toFloat()
                val x2 = center.x + outerRadius2 * sin(i).toFloat()
                val y2 = center.y - outerRadius2 * cos(i).toFloat()
                canvas.drawLine(x1, y1, x2, y2, passedPaint)
                i += stepAngle
            }
            var j = 0.0
            // Left dashes run counter-clockwise from twelve o'clock up to 2π minus the passed
            // angle, so both sets meet at the same point. The top dash is drawn twice, with the
            // left colour on top. In the example, 10 dashes cover 2π/3.
            while (j < 2 * PI - passedAngle) {
                val x1 = center.x - innerRadius2 * sin(j).toFloat()
                val y1 = center.y - innerRadius2 * cos(j).toFloat()
                val x2 = center.x - outerRadius2 * sin(j).toFloat()
                val y2 = center.y - outerRadius2 * cos(j).toFloat()
                canvas.drawLine(x1, y1, x2, y2, leftPaint)
                j += stepAngle
            }
        }

        if (showDayNumber) {
            // The marker sits daysLeft steps counter-clockwise, which at fraction 1 is where the
            // passed and left dashes meet. It is pushed out by half the icon's width horizontally
            // and half its height vertically, so the icon clears the ring's inner edge.
            val point = Point((center.x - (innerRadius2 + iconSize.width / 2) * sin(dayAngle)).toInt(),
                (center.y - (innerRadius2 + iconSize.height / 2) * cos(dayAngle)).toInt())

            icon.bounds = Rect(point.x - iconSize.width / 2,
                point.y - iconSize.height / 2,
                point.x + iconSize.width / 2,
                point.y + iconSize.height / 2)
            icon.draw(canvas)
            val dayString = String.format("%d", data.dayOfMonth)
            // The baseline is dropped by half the font spacing, so the number sits over the middle
            // of the icon.
            canvas.drawText(dayString, point.x.toFloat(), point.y + dayTextPaint.fontSpacing / 2, dayTextPaint)
        } else {
            // Handle across the pie ring: an outline stroke first, then the coloured line on top
            val thickness = (outerRadius - innerRadius) * 2 / 2
            val handleInnerRadius = innerRadius - 0.75f * thickness
            val handleOuterRadius = outerRadius + thickness * 0.25f
            val startX = center.x - sin(dayAngle).toFloat() * handleInnerRadius
            val startY = center.y - handleInnerRadius * cos(dayAngle).toFloat()
            val endX = center.x - sin(dayAngle).toFloat() * handleOuterRadius
            val endY = center.y - handleOuterRadius * cos(dayAngle).toFloat()
            // A copy of leftPaint is used, so the shared paint keeps the dash colour and width
            // after this branch runs.
            val paint = Paint(leftPaint)
            paint.color = ContextCompat.getColor(getViewContext(), R.color.background_primary)
            // The wider background-coloured stroke (4.5 times the base width) lies under a 2 times
            // stroke in the text colour, which leaves an outline on each side.
            paint.strokeWidth = strokeWidth * 4.5f
            canvas.drawLine(startX, startY, endX, endY, paint)
            paint.color = textColor
            paint.strokeWidth = strokeWidth * 2
            canvas.drawLine(startX, startY, endX, endY, paint)
        }
    }

    private fun angleOf(i: Int): Double {
        // Returns 0 for a zero-day month, so the day marker and the passed angle stay finite.
        return if (data.daysInMonth == 0) 0.0 else i * 2.0 * PI / data.daysInMonth
    }

    fun setRingWidth(width: Float) {
        ringWidth = width
    }

    fun setShowDashes(show: Boolean) {
        showDashes = show
    }

    fun setShowDayNumber(show: Boolean) {
        showDayNumber = show
    }

    override fun drawPie(canvas: Canvas, center: PointF, f: Float, f1: Float) {
        // The ring, or the handle, is drawn before the base class draws, so anything the pie
        // paints afterwards lies over it; f1 drives the passed-day count.
        drawRing(canvas, center, f1)
        super.drawPie(canvas, center, f, f1)
    }

    override fun getSliceColor(value: Decimal) = when (data.total.signum() > 0 && value.signum() >= 0) {
        // Red when the total is not positive or the value is negative. Otherwise it is yellow when
        // the share of days left exceeds the value's share of the total by 0.15 or more, and green
        // if not. Example: 30 days with 15 left is 0.5; a value of 300 of 1000 gives 0.2, so
        // yellow, while 400 gives 0.1, so green.
        true -> if ((data.daysLeft.toDouble() / data.daysInMonth) - value.div(data.total.sum).toDouble() >= 0.15) yellowColor else greenColor
        false -> redColor
    }

    override fun formatTitle(valueProgress: Amount<*>): String {
        return when {
            // A non-positive total shows the 'not enough' text before the progress sign is
            // checked; otherwise the text says 'out of' or 'over' the total.
            data.total.signum() <= 0 -> getViewContext().getString(R.string.smartBudget_notEnough)
            valueProgress.signum() >= 0 -> getViewContext().getString(R.string.smartBudgetDetails_outOf, data.total.format(locale = ZenUtils.getPlatformLocale()))
            else -> getViewContext().getString(R.string.smartBudgetDetails_over, data.total.format(locale = ZenUtils.getPlatformLocale()))
        }
    }
    override val titleColor: Int? get() =
        when (data.total.signum() <= 0) {
            false -> super.titleColor
            true -> redColor
        }

    override fun valueAt(f: Float) =
        when (data.total.signum() == 0) {
            // Interpolates from the total at f 0 to the value at f 1. Example: total 1000, value
            // 400 and f 0.5 give 1000 − 0.5 × 600 = 700. With a zero total, the value is shown
            // only if it is negative, and zero otherwise.
            false -> data.total.sum.minus(Decimal(f.toDouble()).times(data.total.sum.minus(data.value.sum)))
            true -> when (data.value.signum() < 0) {
                true -> data.value.sum
                else -> Decimal.zero
            }
        }

    override fun itemAt(f: Float) =
        data.value.copy(data.total.sum.minus(Decimal(f.toDouble()).times(data.total.sum.minus(data.value.sum))))

    /**
     * daysLeft sets the marker angle and the dash split, while dayOfMonth is used only for the
     * printed number.
     */
    data class Data(
        val total: Amount<*>,
        val value: Amount<*>,
        val daysInMonth: Int,
        val daysLeft: Int,
        val dayOfMonth: Int
    )
}
