/*
 * Draws a bar chart in which each item gets a faded bar for its total, a solid bar for its value
 * on top of it, and a label below. A dashed horizontal guide with a round handle marks sliderSum,
 * and the user can drag the handle to change it. Setting data fixes the shared scale maximum that
 * both bar heights and slider amounts are measured against. onDraw renders the chart once and then
 * reuses the CacheableView bitmap, so every change must call invalidateCache before invalidate.
 * Touch handling starts only after a draw has placed the handle; it snaps the Y position, turns it
 * into an amount and reports it through OnSliderListener.
 */
package ru.dalretra.android.presentation.view.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import kotlin.math.abs
import kotlin.math.roundToInt
import amount.Amount
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.CacheableView
import ru.dalretra.mobile.platform.Decimal

class BarChartWithSlider(context: Context?, attrs: AttributeSet?) : CacheableView(context, attrs) {

    private val itemSpacing = ZenUtils.dpToPx(0f)
    private val textSize = ZenUtils.dpToPx(12f)
    private val bottomMargin = ZenUtils.dpToPx(8f)
    private val leftMargin = ZenUtils.dpToPx(0f)
    private val rightMargin = ZenUtils.dpToPx(0f)
    private val barRadius = ZenUtils.dpToPx(4f)
    private val dashLength = ZenUtils.dpToPx(3f)
    private val sliderRadius = ZenUtils.dpToPx(8f).toFloat()
    private val anchorTolerance = ZenUtils.dpToPx(3f).toFloat()

    private val whiteColor = ContextCompat.getColor(this.context, android.R.color.white)
    private val accentColor = ContextCompat.getColor(this.context, R.color.accent)
    private val secondaryTextColor = ContextCompat.getColor(this.context, R.color.text_secondary)

    private val bgPaint = createPaint(whiteColor).apply {}
    /**
     * An alpha of 52 out of 255 is about 20% opacity, so the total bar reads as a backdrop for the
     * value bar drawn over it.
     */
    private val barPaint = createPaint(accentColor).apply { alpha = 52 }
    private val secondBarPaint = createPaint(accentColor).apply {}
    private val labelPaint = createTextPaint(secondaryTextColor, Paint.Align.CENTER)
    private val guidePaint = createPaint(accentColor).apply {
        strokeWidth = ZenUtils.dpToPx(1f).toFloat()
        style = Paint.Style.STROKE
        pathEffect = DashPathEffect(floatArrayOf(dashLength.toFloat(), dashLength.toFloat()), 0f)
        alpha = 102
    }
    private val sliderPaint = createPaint(accentColor).apply {
        strokeWidth = ZenUtils.dpToPx(1f).toFloat()
        style = Paint.Style.FILL_AND_STROKE
    }
    private val sliderStrokePaint = createPaint(whiteColor).apply {
        strokeWidth = ZenUtils.dpToPx(1f).toFloat()
        style = Paint.Style.STROKE
    }

    var data: List<BarChartItem>? = null
        set(value) {
            field = value
            if (value.isNullOrEmpty()) {
                setScaleMax(null)
            } else {
                // Both maxBy calls are on a non-empty list here. The scale uses the larger of the
                // biggest total and the biggest value; on a tie it takes the value. For example, a
                // top total of 800 and a top value of 1200 give a scale of 1200.
                val maxTotal = value.maxBy { it.total.sum }!!.total
                val maxValue = value.maxBy { it.value.sum }!!.value
                setScaleMax(if (maxTotal.sum > maxValue.sum) maxTotal else maxValue)
            }
        }
    var sliderSum: Amount<*>? = null
    var onSliderListener: OnSliderListener? = null

    /**
     * This is evaluated on first access and then kept. It leaves room for the label text and the
     * bottom margin, and bars, anchors and slider amounts all measure against it.
     */
    private val chartHeight: Float by lazy { (height - paddingTop - paddingBottom - textSize - bottomMargin).toFloat() }
    private val centerX: Float by lazy { (width - rightMargin - paddingRight + paddingLeft + leftMargin) / 2f }
    /**
     * This needs scaleMax to be set. For example, a scale sum of 2500 gives steps of 100, and
     * negative sums fall to 1000.
     */
    private val sliderSumStep: Int get() = run { scaleMax!!.run {
        when (sum.toInt()) {
            in 0..1000 -> 50
            in 1001..10000 -> 100
            in 10001..100000 -> 500
            else -> 1000
        }
    } }
    // Y coordinate on the chart -> amount the slider snaps to there
    private val sliderAnchors: Map<Float, Amount<*>> get() = run {
        // The first two items are skipped. Keys are rounded the same way as bar tops in drawBar,
        // so an anchor lines up with a bar's top edge; items with equal tops share one key, and
        // the later one wins.
        HashMap<Float, Amount<*>>().apply {
            for(i in data!!.drop(2)){
                this[paddingTop.toFloat() + (chartHeight * (1 - getRelativeHeight(i.total))).roundToInt()] = i.total
            }
        }
    }

    private var firstDraw = true
    /**
     * This stays null until the first draw with a sliderSum, and touches are ignored while it is
     * null.
     */
    private var sliderY: Float? = null
    private var dragging = false
    private var scaleMax: Amount<*>? = null
    private var scalePower = 0

    private val itemWidth: Float
        get() {
            data?.let { data ->
                if (data.isEmpty()) return 0f
                // The extra spacing is added because n items have only n-1 gaps. For example, a
                // content width of 600 with 6 items and no spacing gives slots 100 wide.
                return (width - paddingLeft - leftMargin - rightMargin - paddingRight + itemSpacing).toFloat() / data.size - itemSpacing
            }
            return 0f
        }

    /**
     * A 100-wide slot gives a bar about 18.2 wide, centered in the slot.
     */
    private val barWidth get() = itemWidth / 5.5f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val data = this.data ?: return
        // When the cached bitmap was drawn, nothing below runs, and sliderY keeps its last value.
        if (drawCachedBitmap(canvas)) return

        // This local value is the full content height and only sets the label baseline; bars use
        // the chartHeight property.
        val chartHeight = (height - paddingTop - paddingBottom).toFloat()
        val mainOffset = paddingTop.toFloat()

        if (firstDraw) {
            firstDraw = false
        }

        data.indices.forEach { i ->
            val label = data[i].legend
            val height = getRelativeHeight(data[i].total)
            val secondHeight = getRelativeHeight(data[i].value)
            val offset = paddingLeft + leftMargin + (itemSpacing + itemWidth) * i

            if (label != null && label.isNotEmpty()) {
                canvas.drawText(label, offset + itemWidth / 2, mainOffset + chartHeight, labelPaint)
            }

            // getRelativeHeight raises any non-zero share to 0.03, so only zero amounts skip their
            // bar. The total bar is drawn first so the value bar stays on top.
            if (height >= 0.03) drawBar(canvas, offset, height.toFloat(), barPaint)
            if (secondHeight >= 0.03) drawBar(canvas, offset, secondHeight.toFloat(), secondBarPaint)
        }

        sliderSum?.let {
            val sliderRelativeHeight = getRelativeHeight(it)

            // The handle is placed from sliderSum only the first time; after that it follows touch
            // input.
            if (sliderY == null) {
                sliderY = mainOffset + this.chartHeight * (1 - sliderRelativeHeight).toFloat()
            }

            canvas.drawLine(paddingLeft + leftMargin.toFloat(), sliderY!!, width - rightMargin - paddingRight.toFloat(), sliderY!!, guidePaint)
            canvas.drawCircle(centerX, sliderY!!, sliderRadius, sliderPaint)

            // These three short white lines, 2dp apart, form the grip mark on the handle.
            canvas.drawLine(centerX - ZenUtils.dpToPx(4f), sliderY!! - ZenUtils.dpToPx(2f), centerX + ZenUtils.dpToPx(4f), sliderY!! - ZenUtils.dpToPx(2f), sliderStrokePaint)
            canvas.drawLine(centerX - ZenUtils.dpToPx(4f), sliderY!!, centerX + ZenUtils.dpToPx(4f), sliderY!!, sliderStrokePaint)
            canvas.drawLine(centerX - ZenUtils.dpToPx(4f), sliderY!! + ZenUtils.dpToPx(2f), centerX + ZenUtils.dpToPx(4f), sliderY!! + ZenUtils.dpToPx(2f), sliderStrokePaint)
        }

        buildCache()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null || sliderY == null) return super.onTouchEvent(event)

        // The hit area is a square reaching twice the handle radius in each direction from its
        // center.
        if (event.action == MotionEvent.ACTION_DOWN && event.x >= centerX - (sliderRadius * 2f) && event.x <= centerX + (sliderRadius * 2f) && event.y >= sliderY!! - (sliderRadius * 2f) && event.y <= sliderY!! + (sliderRadius * 2f)) {
            dragging = true
            // This keeps a scrolling parent from taking over the gesture mid-drag.
            parent.requestDisallowInterceptTouchEvent(true)
            return true
        } else if (event.action == MotionEvent.ACTION_MOVE && dragging) {
            sliderY = snapToAnchor(event.y)
            // Dropping the cache first is needed, or onDraw would return early with the old
            // bitmap.
            invalidateCache()
            invalidate()
            val amount = sliderSumAt(sliderY!!)
            // The listener hears only real changes, not every move event.
            if (sliderSum != amount) {
                sliderSum = amount
                onSliderListener?.onSliderChanged(amount)
            }
            return true
        } else if (event.action == MotionEvent.ACTION_UP && dragging) {
            sliderY = snapToAnchor(event.y)
            invalidateCache()
            invalidate()
            val amount = sliderSumAt(sliderY!!)
            if (sliderSum != amount) {
                sliderSum = amount
                onSliderListener?.onSliderChanged(amount)
            }
            // The release is always reported, even when the amount did not change.
            onSliderListener?.onSliderReleased(sliderSum!!)
            dragging = false
            parent.requestDisallowInterceptTouchEvent(false)
            return true
        } else if (event.action == MotionEvent.ACTION_CANCEL && dragging) {
            // On cancel, the handle and sliderSum stay where the last move left them.
            dragging = false
            parent.requestDisallowInterceptTouchEvent(false)
            return true
        }

        return super.onTouchEvent(event)
    }

    fun resetScale() {
        firstDraw = true
        invalidateCache()
        invalidate()
    }

    /**
     * A rectangle runs from the top plus the corner radius down to the baseline. A half-oval two
     * radii high caps it, since the 180° sweep from 180° covers the upper half. For example, a
     * height of 0.5 with chartHeight 200 and top padding 10 puts the top at 110.
     */
    private fun drawBar(canvas: Canvas, offset: Float, height: Float, paint: Paint) {
        val mainOffset = paddingTop.toFloat()
        val left = offset + itemWidth / 2 - barWidth / 2
        val right = offset + itemWidth / 2 + barWidth / 2
        val top = (chartHeight * (1 - height)).roundToInt() + mainOffset
        canvas.drawRect(left, top + barRadius.toFloat(), right, mainOffset + chartHeight, paint)
        canvas.drawArc(left, top, right, top + barRadius * 2f, 180f, 180f, true, paint)
    }

    private fun createPaint(color: Int): Paint {
        return Paint().apply {
            isAntiAlias = true
            isDither = true
            this.color = color
        }
    }

    private fun createTextPaint(textColor: Int, align: Paint.Align): Paint {
        return Paint().apply {
            isAntiAlias = true
            isDither = true
            typeface = ZenUtils.loadTypeface("roboto_regular")
            textSize = this@BarChartWithSlider.textSize.toFloat()
            color = textColor
            textAlign = align
        }
    }

    // Keeps y inside the chart and snaps it to an anchor within the tolerance
    private fun snapToAnchor(y: Float): Float {
        if (y < paddingTop) return paddingTop.toFloat()
        if (y > paddingTop + chartHeight) return (paddingTop + chartHeight)
        // This takes the first anchor within the tolerance, in HashMap order, so overlapping
        // anchors can resolve to either one.
        return sliderAnchors.keys.find { y <= it + anchorTolerance && y >= it - anchorTolerance } ?: y
    }

    // Share of the scale maximum; non-zero values get at least 0.03
    private fun getRelativeHeight(amount: Amount<*>): Double {
        // Without a scale the divisor is 1, and abs draws negative amounts upward. For example, 20
        // of 1000 gives 0.02, which is raised to 0.03.
        val absoluteHeight = abs(amount.sum.toDouble() / (scaleMax?.sum?.toDouble() ?: 1.0))
        return if (absoluteHeight > 0 && absoluteHeight < 0.03) 0.03 else absoluteHeight
    }

    private fun setScaleMax(s: Amount<*>?) {
        scaleMax = s
        if (scaleMax == null) {
            scalePower = 0
        } else {
            var power = 0
            var fixedPointAmount = scaleMax!!.sum.toDouble()
            // For example, 2,500,000 is divided once to 2500, which gives a power of 1.
            while (fixedPointAmount > 10000) {
                fixedPointAmount /= 1000
                power++
            }

            scalePower = power
        }
    }

    private fun sliderSumAt(y: Float): Amount<*> {
        // The exact top edge returns the scale maximum, and the exact bottom returns zero in the
        // instrument of sliderSum, which must be set.
        if (y == paddingTop.toFloat()) {
            return scaleMax!!
        } else if (y == (paddingTop + chartHeight)) {
            return Amount(Decimal.ZERO, sliderSum!!.instrument)
        } else if (sliderAnchors[y] != null) {
            return sliderAnchors.getValue(y)
        } else {
            // For example, with top padding 0, chartHeight 200, y 50 and a scale of 2500, this
            // gives 0.75 × 2500 = 1875, which rounds down to 1800 with a step of 100.
            val relativeHeight = 1 - (y.toDouble() - paddingTop) / chartHeight
            val absoluteHeight = Decimal(relativeHeight)
            val scaleMax = scaleMax?.sum ?: Decimal(1)
            val absoluteValue = (absoluteHeight * scaleMax).toInt()
            // Integer division rounds toward zero to a multiple of the step.
            val roundedAbsoluteValue = absoluteValue / sliderSumStep * sliderSumStep
            return Amount(Decimal(roundedAbsoluteValue), sliderSum!!.instrument)
        }
    }

    /**
     * onSliderChanged fires during the drag whenever the amount changes, and onSliderReleased
     * fires once when the finger lifts.
     */
    interface OnSliderListener {
        fun onSliderReleased(amount: Amount<*>)
        fun onSliderChanged(amount: Amount<*>)
    }
}
