/*
 * Animates a budget row's ring chart and the figure in its middle from a single progress value
 * that runs from 0 to 1. The companion functions turn Data and progress into sums. toAngle maps a
 * sum to its share of the full 2π turn that data.total stands for. updateSlices rebuilds every
 * slice and hands them to the PieChart through a new adapter. setProgress drives the slices and
 * drawFrame draws the centre text from the same progress, while getDuration decides whether any
 * animation runs at all.
 */
package ru.dalretra.android.presentation.view.smartbudget.rowdetail

import android.graphics.Canvas
import android.graphics.PointF
import androidx.core.content.ContextCompat
import amount.Amount
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.smartbudget.TitleRenderer
import ru.dalretra.android.presentation.view.utils.ViewDrawDelegate
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.PieChart
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.SignDisplay
import kotlin.math.PI
import kotlin.math.min

class BudgetPieRenderer(
    private val pieView: PieChart,
    private val data: Data
) : ViewDrawDelegate(
    pieView
) {
    companion object AngleCalculator {
        /**
         * Moves from total at progress 0 to value minus overspent (overspent capped at total) at
         * progress 1. For example, total 100, value 30 and no overspend end at 30, while value 0
         * and overspent 20 end at 100 - 120 = -20.
         */
        fun computeOverspentAmount(data: Data, progress: Float): Decimal {
            val actualOverspent = minOf(data.overspent.sum, data.total.sum)

            return data.total.sum.subtract(
                Decimal(progress.toDouble())
                    .multiply(
                        data.total.sum
                            .subtract(data.value.sum)
                            .add(actualOverspent)
                    )
            )
        }

        /**
         * Stays at zero until progress passes total / (total + overspent), then grows to reach
         * overspent at progress 1. With total 100 and overspent 20, progress 0.5 gives 60 - 100,
         * clamped to 0, and progress 1 gives 20.
         */
        fun computeValueEnd(data: Data, progress: Float): Decimal {
            val valueCalculated = data.overspent.sum
                .add(data.total.sum)
                .multiply(Decimal(progress.toDouble()))
                .subtract(data.total.sum)

            return maxOf(valueCalculated, Decimal.zero)
        }

        /**
         * Follows the same ramp as computeValueEnd, but overspent is capped at total, so at
         * progress 1 the result never exceeds total and its angle never exceeds one full turn.
         * With total 100 and overspent 150, it ends at 100.
         */
        fun computeBlockedEnd(data: Data, progress: Float): Decimal {
            val actualOverspent = minOf(data.overspent.sum, data.total.sum)

            val blockedCalculated = actualOverspent
                .add(data.total.sum)
                .multiply(Decimal(progress.toDouble()))
                .subtract(data.total.sum)

            return maxOf(blockedCalculated, Decimal.zero)
        }

        /**
         * At progress 1 this reaches value when some money remains, or minus overspent when value
         * is zero. The centre figure therefore counts down from total to what is left, or drops
         * below zero.
         */
        fun computeOverspentOffset(data: Data, progress: Float): Decimal {
            return if (data.value.signum() == 0) {
                // Полностью все перетрачено
                data.total.sum.subtract(
                    Decimal(progress.toDouble())
                        .multiply(
                            data.total.sum
                                .subtract(data.value.sum)
                                .add(data.overspent.sum)
                        )
                )
            } else {
                // Остались какие-то деньги
                data.total.sum.subtract(
                    Decimal(progress.toDouble())
                        .multiply(
                            data.total.sum
                                .subtract(data.value.sum)
                        )
                )
            }
        }
    }

    private val greenColor = ContextCompat.getColor(viewContext, R.color.chart_green)
    private val borderColor = ContextCompat.getColor(viewContext, R.color.border_color_75)
    private val redColor = ContextCompat.getColor(viewContext, R.color.brand_red)

    /**
     * Inner and outer radius shared by every slice; the 4 dp gap is the ring's thickness, and the
     * title is sized to fit the inner diameter.
     */
    private val innerRadius = ZenUtils.dpToPx(84f)
    private val outerRadius = ZenUtils.dpToPx(88f)

    private val titleRenderer = TitleRenderer(
        pieView.context,
        (innerRadius * 2).toFloat()
    )

    private fun updateSlices(progress: Float) {
        val slices: ArrayList<PieChart.Slice> = ArrayList()

        // Full-circle base slice, added first; it is the only slice when total is not positive.
        val backgroundSlice = with(0.0) {
            val endAngle = PI * 2.0
            createSlice(this, endAngle, backgroundColor)
        }
        slices.add(backgroundSlice)

        if (data.total.signum() > 0) {
            // The green arc runs from overspentAngle up to the full turn, so it shrinks as
            // overspentSum falls. At progress 0 the sum equals total and the arc covers the whole
            // ring. A non-positive sum yields the full-turn angle and therefore no green arc from
            // this sum, and the clamp keeps the angle from going negative.
            val overspentSum = computeOverspentAmount(data, progress)
            val overspentAngle = run {
                if (overspentSum.signum() <= 0) {
                    PI * 2.0
                } else {
                    PI * 2.0 - toAngle(overspentSum)
                }
            }.let {
                if (it < 0) 0.0
                else it
            }

            // Blocked money fills the end of the ring up to 2π, so any angle below 2π means
            // something is blocked.
            val blockedAngle = run {
                PI * 2.0 - toAngle(data.blocked.sum)
            }

            // The red arc starts at 0 and is cut off where the blocked or green arcs begin. For
            // example, total 100, value 0 and overspent 20 at progress 1 give 0.4π.
            val valueAngle = run {
                val calculated = computeBlockedEnd(data, progress)
                val calculatedAngle = toAngle(calculated)

                min(calculatedAngle, min(blockedAngle, overspentAngle))
            }

            if (overspentSum.signum() > 0 || blockedAngle < (PI * 2.0)) {
                // Starting at the smaller of the two angles lets the green arc also cover the
                // blocked part; the blocked slice is added after it.
                val overspentSlice = with(min(overspentAngle, blockedAngle)) {
                    val endAngle = PI * 2.0
                    this@BudgetPieRenderer.createSlice(this, endAngle, greenColor)
                }
                slices.add(overspentSlice)
            }

            if (blockedAngle < (PI * 2.0)) {
                val blockedSlice = with(blockedAngle) {
                    val endAngle = PI * 2.0
                    createSlice(this, endAngle, borderColor)
                }
                slices.add(blockedSlice)
            }

            if (valueAngle > 0.0) {
                val valueSlice = with(0.0) {
                    val endAngle = valueAngle
                    createSlice(this, endAngle, redColor)
                }
                slices.add(valueSlice)
            }
        }

        pieView.setAdapter(object : PieChart.ChartAdapter() {
            override fun createCenterText(chart: PieChart): PieChart.CenterText {
                return PieChart.CenterText()
            }

            override fun createSlices(chart: PieChart): Array<PieChart.Slice> {
                return slices.toTypedArray()
            }
        })
    }

    private fun drawCenterText(canvas: Canvas, center: PointF, animationProgress: Float) {
        val actualValue = data.value
        val initialCurrentValue = with(
            computeOverspentOffset(data, animationProgress)
        ) {
            actualValue.copy(this)
        }

        val currentOverspent = with(
            computeValueEnd(data, animationProgress)
        ) {
            data.overspent.copy(this)
        }

        // The red signed overspend label shows only while the animated overspend is positive and
        // the row still has value or blocked money. Otherwise the label shows total with the outOf
        // or over string, chosen by whether the animated figure is negative.
        if (currentOverspent.signum() > 0 && (data.blocked.signum() > 0 || data.value.signum() > 0)) {
            val valueTitle = currentOverspent.format(
                signDisplay = SignDisplay.EXCEPT_ZERO
            )

            titleRenderer.draw(
                value = initialCurrentValue,
                label = valueTitle,
                dstCenter = center,
                canvas = canvas,
                textColor = redColor
            )
        } else {
            val keyText = with(data.total) {
                viewContext.getString(
                    if (initialCurrentValue.signum() >= 0) R.string.smartBudgetDetails_outOf
                    else R.string.smartBudgetDetails_over,
                    format(
                        locale = ZenUtils.getPlatformLocale()
                    )
                )
            }

            titleRenderer.draw(
                value = initialCurrentValue,
                label = keyText,
                dstCenter = center,
                canvas = canvas
            )
        }
    }

    /**
     * Uses the absolute value, so a negative sum gives the same angle as its positive counterpart;
     * 30 out of a total of 100 maps to 0.6π. Returns 0 when total is zero, so it never divides by
     * zero.
     */
    private fun toAngle(decimal: Decimal): Double {
        return if (data.total.signum() == 0 || decimal.signum() == 0) 0.0
        else decimal.abs()
            .divide(data.total.sum)
            .toDouble() * (PI * 2.0)
    }

    private fun createSlice(
        startAngle: Double,
        endAngle: Double,
        backgroundColor: Int
    ): PieChart.Slice {
        return PieChart.Slice(
            startAngle,
            endAngle,
            innerRadius.toFloat(),
            outerRadius.toFloat(),
            backgroundColor,
            emptyArray()
        )
    }

    /**
     * Rows without a positive total, or whose whole total is blocked, get zero duration and no
     * animation.
     */
    override fun getDuration(): Long =
        if (data.total.signum() > 0 && data.blocked.sum != data.total.sum)
            750L
        else
            0L

    /**
     * Slices are rebuilt from scratch at every progress step rather than updated in place.
     */
    override fun setProgress(progress: Float) {
        updateSlices(progress)
        pieView.onToggled(false)
    }

    /**
     * The centre is taken from the view's current size on every frame.
     */
    override fun drawFrame(canvas: Canvas, progress: Float) {
        super.drawFrame(canvas, progress)

        val center = PointF(pieView.width / 2f, pieView.height / 2f)
        drawCenterText(canvas, center, progress)
    }

    /**
     * Sums for one budget row; only a positive total enables the arcs, and value, blocked and
     * overspent are all measured against total.
     */
    data class Data(
        val total: Amount<*>,
        val value: Amount<*>,
        val blocked: Amount<*>,
        val overspent: Amount<*>
    )
}
