/*
 * Draws one column per ChartItem: a translucent primary bar, an opaque secondary bar over it, a
 * label below, and an optional dashed mean line. Setting data picks the largest sum as scaleMax,
 * and each bar and the mean line take a fraction of chartHeight equal to their sum divided by
 * scaleMax. Setting data or mean does not invalidate the view; refresh does.
 */
package ru.dalretra.android.presentation.view.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import kotlin.math.abs
import kotlin.math.roundToInt
import ru.dalretra.android.R
import ru.dalretra.android.support.KeyboardUtils
import ru.dalretra.android.widget.BaseBarChart
import ru.dalretra.mobile.data.model.Amount
import ru.dalretra.mobile.data.model.Instrument

class MeanCompareBarChart : BaseBarChart {

    private val gap = KeyboardUtils.dpToPx(0f)
    private val labelTextSize = KeyboardUtils.dpToPx(12f)
    private val topPadding = KeyboardUtils.dpToPx(8f)
    private val leftOffset = KeyboardUtils.dpToPx(0f)
    private val rightOffset = KeyboardUtils.dpToPx(0f)
    private val barRadius = KeyboardUtils.dpToPx(4f)
    private val dashSize = KeyboardUtils.dpToPx(3f)
    private val whiteColor = ContextCompat.getColor(context, android.R.color.white)
    private val accentColor = ContextCompat.getColor(context, R.color.ultramarine)
    private val labelColor = ContextCompat.getColor(context, R.color.gray_text)
    /**
     * Evaluated on first access and kept afterward: view height minus vertical padding, the label
     * row and topPadding, the space bars and the mean line use.
     */
    private val chartHeight: Float by lazy { (height - paddingTop - paddingBottom).toFloat() - labelTextSize - topPadding }

    var data: List<ChartItem>? = null
        set(value) {
            field = value
            if (value == null || value.isEmpty())
                scaleMax = null
            else {
                // scaleMax becomes the larger of the biggest primary and biggest secondary amount,
                // ties going to secondary; primaries 100 and 300 with a secondary of 250 give the
                // 300 primary.
                val scaleByPrimary = value.maxBy { it.primary.sum }!!.primary
                val scaleBySecondary = value.maxBy { it.secondary.sum }!!.secondary
                scaleMax = when {
                    scaleByPrimary.sum.compareTo(scaleBySecondary.sum) > 0 -> scaleByPrimary
                    else -> scaleBySecondary
                }
            }
        }
    private var scaleMax: Amount<Instrument.Data>? = null
        set(value) {
            field = value
            value?.let {
                var result = it.sum.toDouble()
                while (result > 10000) {
                    result /= 1000
                }
            }
        }
    private var needsRedraw = true
    private val backgroundPaint = createPaint(whiteColor)
    /**
     * Primary bars are drawn first at about a fifth of full opacity, so the opaque secondary bar
     * painted afterward stays visible on top.
     */
    private val primaryBarPaint = createPaint(accentColor).apply { alpha = 52 }
    private val secondaryBarPaint = createPaint(accentColor)
    private val labelPaint = createLabelPaint(labelColor, Paint.Align.CENTER)
    private val meanLinePaint = createPaint(accentColor).apply {
        strokeWidth = KeyboardUtils.dpToPx(1f).toFloat()
        style = Paint.Style.STROKE
        pathEffect = DashPathEffect(floatArrayOf(dashSize.toFloat(), dashSize.toFloat()), 0f)
        alpha = 102
    }
    var mean: Amount<Instrument.Data>? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun refresh() {
        needsRedraw = true
        clearCache()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn while data is null, and the method returns early when drawBaseChart
        // reports it has drawn instead.
        val data = this.data ?: return
        if (drawBaseChart(canvas))
            return
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)
        val maxHeight = (height - paddingTop - paddingBottom).toFloat()
        val maxWidth = getItemWidth()
        val startTop = paddingTop.toFloat()

        if (needsRedraw) {
            needsRedraw = false
        }
        for (idx in data.indices) {
            val label = data[idx].label
            val primaryScale = normalizedValue(data[idx].primary)
            val secondaryScale = normalizedValue(data[idx].secondary)
            val origin = paddingLeft + leftOffset + idx * (maxWidth + gap)
            if (!label.isNullOrEmpty())
                canvas.drawText(label!!, origin + maxWidth / 2, startTop + maxHeight, labelPaint)
            // normalizedValue lifts any positive fraction below 0.03 to 0.03, so this check only
            // skips bars whose sum is zero.
            if (primaryScale >= 0.03)
                drawBar(canvas, origin, primaryScale.toFloat(), primaryBarPaint)
            if (secondaryScale >= 0.03)
                drawBar(canvas, origin, secondaryScale.toFloat(), secondaryBarPaint)
        }

        if (mean != null) {
            // The mean line sits where a bar of that sum would top out: with chartHeight 200 and y
            // 0.25 it is drawn 150 px below startTop.
            val y = normalizedValue(mean!!)
            canvas.drawLine(
                (paddingLeft + leftOffset).toFloat(),
                startTop + chartHeight * (1 - y).toFloat(),
                (width - rightOffset - paddingRight).toFloat(),
                startTop + chartHeight * (1 - y).toFloat(),
                meanLinePaint
            )
        }
        onChartDrawn()
    }

    private fun getItemWidth(): Float {
        val data = this.data
        if (data == null || data.isEmpty())
            return 0f
        // Adding one gap before dividing fits n items with n − 1 gaps; 400 px of free width, 4
        // items and no gap give 100 px per item.
        val availableWidth = (width.toFloat() - paddingLeft - leftOffset - rightOffset - paddingRight + gap)
        return availableWidth / data.size - gap
    }

    private fun getBarWidth(): Float {
        // A bar takes 1 part of the item width out of 5.5, so a 100 px item gets a bar of about
        // 18.2 px centred in it.
        return getItemWidth() / (1.0f + 2.0f + 2.5f)
    }

    private fun drawBar(canvas: Canvas, x: Float, y: Float, paint: Paint) {
        val startTop = paddingTop.toFloat()
        val left = x + getItemWidth() / 2 - getBarWidth() / 2
        val right = x + getItemWidth() / 2 + getBarWidth() / 2
        // For chartHeight 200 and y 0.5 the top is 100 px below startTop; the rectangle starts
        // barRadius lower so the upper half-ellipse arc caps it.
        val barHeight = (chartHeight * (1 - y)).roundToInt()
        val barTop = startTop + barHeight
        canvas.drawRect(left, barTop + barRadius, right, startTop + chartHeight, paint)
        canvas.drawArc(left, barTop.toFloat(), right, barTop + barRadius * 2, 180f, 180f, true, paint)
    }

    private fun normalizedValue(sum: Amount<Instrument.Data>): Double {
        // The ratio is taken as an absolute value, so negative sums draw as upward bars; a sum of
        // 5 against a scaleMax of 1000 gives 0.005, returned as 0.03.
        var result = abs(sum.sum.toDouble() / (scaleMax?.sum?.toDouble() ?: 1.0))
        // tiny non-zero values are raised to the minimal visible height
        return when {
            result > 0 && result < 0.03 -> 0.03
            else -> result
        }
    }

    private fun createPaint(color: Int): Paint {
        return Paint().apply {
            isAntiAlias = true
            isDither = true
            this.color = color
        }
    }

    private fun createLabelPaint(color: Int, align: Paint.Align): Paint {
        return Paint().apply {
            isAntiAlias = true
            isDither = true
            typeface = KeyboardUtils.typeface("roboto_regular")
            textSize = labelTextSize.toFloat()
            this.color = color
            textAlign = align
        }
    }
}
