/*
 * Animates an income pie chart and its centre title from total, value and additional amounts. Each
 * progress step goes through setProgress, which rebuilds the slices and installs them in a new
 * adapter: a full background ring, a black arc ending at 2π, and a green arc starting at 0 that
 * stops where the black arc begins. drawFrame draws the base frame and then the title. The
 * Calculator companion turns the data and progress into the interpolated amounts used by both
 * paths.
 */
package ru.dalretra.android.presentation.view.smartbudget.rowdetail

import amount.Amount
import android.graphics.Canvas
import android.graphics.PointF
import androidx.core.content.ContextCompat
import gc.DecimalComparator
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.smartbudget.TitleRenderer
import ru.dalretra.android.presentation.view.utils.ViewDrawDelegate
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.PieChart
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.SignDisplay
import kotlin.math.PI
import kotlin.math.min

class SmartBudgetPieRenderer(
    private val pieView: PieChart,
    private val data: Data
) : ViewDrawDelegate(pieView) {

    private val greenColor = ContextCompat.getColor(viewContext, R.color.chart_green)
    private val blackColor = ContextCompat.getColor(viewContext, R.color.chart_black)

    /**
     * The radii are converted from dp to pixels, and the title renderer gets the inner diameter as
     * its width.
     */
    private val innerRadius = ZenUtils.dpToPx(84f)
    private val outerRadius = ZenUtils.dpToPx(88f)
    private val titleRenderer = TitleRenderer(pieView.context, (innerRadius * 2).toFloat())

    private fun updateSlices(progress: Float) {
        // The background ring is always present, even when the total is zero or negative.
        val slices = arrayListOf(createSlice(0.0, 2.0 * PI, backgroundColor))
        if (data.total.signum() > 0) {
            val residue = Calculator.residueAmount(data, progress)
            // Worked example with total 1000, value 600, additional 200 and progress 1: residue is
            // 1000 − (400 + 200) = 400, which is 0.8π, so the black arc starts at 1.2π.
            val end = if (residue.signum() > 0) 2.0 * PI - residue.angleOf else 2.0 * PI
            // If the residue angle exceeds 2π, the start is clamped to 0.
            val result = if (end < 0.0) 0.0 else end
            val expectedLimit = Calculator.remainingAmount(data, progress)
            val expectedAngleOf = expectedLimit.angleOf
            // Continuing the example, the remaining amount is 200, or 0.4π, so the green arc spans
            // 0 to 0.4π and never passes the start of the black arc.
            val limit = min(expectedAngleOf, result)
            if (residue.signum() > 0) {
                slices.add(createSlice(result, 2.0 * PI, blackColor))
            }
            if (limit > 0.0) {
                slices.add(createSlice(0.0, limit, greenColor))
            }
        }
        pieView.adapter = object : PieChart.ChartAdapter() {
            override fun createCenterText(chart: PieChart): PieChart.CenterText {
                return PieChart.CenterText()
            }

            override fun createSlices(chart: PieChart): Array<PieChart.Slice> {
                return slices.toTypedArray()
            }
        }
    }

    /**
     * The angle is the absolute amount's share of the total times 2π, so 250 of 1000 gives π/2. A
     * zero total or a zero amount gives 0.
     */
    private val Decimal.angleOf: Double
        get() {
            if (data.total.signum() == 0 || signum() == 0) {
                return 0.0
            }
            return abs().divide(data.total.sum).toDouble() * (2.0 * PI)
        }

    private fun createSlice(startAngle: Double, endAngle: Double, color: Int): PieChart.Slice {
        return PieChart.Slice(
            startAngle,
            endAngle,
            innerRadius.toFloat(),
            outerRadius.toFloat(),
            color,
            arrayOf()
        )
    }

    private fun drawTitle(canvas: Canvas, center: PointF, progress: Float) {
        val value = data.value.copy(sum = Calculator.progressAmount(data, progress))
        val additional = data.additional.copy(sum = Calculator.additionalAmount(data, progress))
        // The fact label with a signed additional amount appears only when both the animated
        // excess and the value are positive; otherwise the title shows the planned total.
        if (additional.signum() > 0 && data.value.signum() > 0) {
            val label = viewContext.getString(
                R.string.smartBudgetDetails_incomeFact,
                additional.format(SignDisplay.EXCEPT_ZERO)
            )
            titleRenderer.draw(value, label, center, canvas, greenColor)
        } else {
            val label = viewContext.getString(
                R.string.smartBudgetDetails_incomePlan,
                data.total.format(locale = ZenUtils.getPlatformLocale())
            )
            titleRenderer.draw(value, label, center, canvas)
        }
    }

    override fun setProgress(value: Float) {
        updateSlices(value)
        pieView.onToggled(false)
    }

    override fun getDuration(): Long {
        // A zero or negative total gives no animation time.
        return if (data.total.signum() > 0) 750L else 0L
    }

    override fun drawFrame(canvas: Canvas, progress: Float) {
        super.drawFrame(canvas, progress)
        val center = PointF(pieView.width / 2f, pieView.height / 2f)
        drawTitle(canvas, center, progress)
    }

    companion object Calculator {

        /**
         * This stays zero until progress times (min(additional, total) + total) passes the total,
         * and it grows to min(additional, total) at progress 1.
         */
        fun remainingAmount(data: Data, progress: Float): Decimal {
            return DecimalComparator.max(
                ((DecimalComparator.min(data.additional.sum, data.total.sum) + data.total.sum) *
                    Decimal(progress.toDouble())) - data.total.sum,
                Decimal.ZERO
            )
        }

        /**
         * This works like remainingAmount but without the cap, reaching additional itself at
         * progress 1 when additional is positive.
         */
        fun additionalAmount(data: Data, progress: Float): Decimal {
            return DecimalComparator.max(
                (data.additional.sum + data.total.sum) * Decimal(progress.toDouble()) - data.total.sum,
                Decimal.ZERO
            )
        }

        /**
         * The residue moves from the total at progress 0 to value − min(additional, total) at
         * progress 1.
         */
        fun residueAmount(data: Data, progress: Float): Decimal {
            return data.total.sum - Decimal(progress.toDouble()) * ((data.total.sum - data.value.sum) +
                    DecimalComparator.min(data.additional.sum, data.total.sum))
        }

        /**
         * With a zero value, the amount counts up from 0 to total plus additional; otherwise it
         * counts down from the total to the value.
         */
        fun progressAmount(data: Data, progress: Float): Decimal {
            return if (data.value.signum() == 0) {
                Decimal(progress.toDouble()) * (data.total.sum + data.additional.sum)
            } else {
                data.total.sum - Decimal(progress.toDouble()) * (data.total.sum - data.value.sum)
            }
        }
    }

    data class Data(
        val total: Amount<*>,
        val value: Amount<*>,
        val additional: Amount<*>
    )
}
