/*
 * Draws a thin horizontal bar split into coloured segments, each as wide as its share of the total
 * amount, with a two-line caption under each end. setState turns a BudgetRow into three segments
 * and four caption strings. setData stores the segments and precomputes their total. onDraw reads
 * that state to paint the bar and then the captions. Nothing is drawn until segments are set, and
 * drawing stops early when the base view's drawFromCache returns true.
 */
package ru.dalretra.android.presentation.view.smartbudget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import ru.dalretra.android.R
import ru.dalretra.android.support.AmountFormatting
import ru.dalretra.android.widget.CachedView
import ru.dalretra.mobile.data.model.Amount
import ru.dalretra.mobile.domain.interactor.smartbudget.BudgetRow

class BudgetRowBarChart : CachedView {
    /**
     * Null until setState runs; onDraw draws nothing while it is null.
     */
    private var segments: List<ChartSegment>? = null
    /**
     * Sum of all segment amounts, used to divide the bar width; null when the list is null or
     * empty.
     */
    private var total: Double? = null
    private var leftTopText: String? = null
    private var leftBottomText: String? = null
    private var rightTopText: String? = null
    private var rightBottomText: String? = null
    /**
     * Stroke width of the segment lines, so it is the bar's thickness in pixels.
     */
    private val barHeight = AmountFormatting.dpToPx(4f).toFloat()
    /**
     * Horizontal space between neighbouring segments, also reused as the vertical space between
     * the two caption lines.
     */
    private val segmentGap = AmountFormatting.dpToPx(2f).toFloat()
    private val primaryTextSize = AmountFormatting.dpToPx(16f)
    private val secondaryTextSize = AmountFormatting.dpToPx(14f)
    private val primaryTextColor = ContextCompat.getColor(context, R.color.black_text)
    private val secondaryTextColor = ContextCompat.getColor(context, R.color.gray_text)

    private var firstDraw = true

    private val backgroundPaint = createPaint(Color.WHITE)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun createPaint(color: Int): Paint {
        return Paint().apply {
            isAntiAlias = true
            isDither = true
            this.color = color
        }
    }

    private fun createTextPaint(color: Int, align: Paint.Align, textSize: Int): Paint {
        return Paint().apply {
            isAntiAlias = true
            isDither = true
            typeface = AmountFormatting.getTypeface("roboto_regular")
            this.textSize = textSize.toFloat()
            this.color = color
            textAlign = align
        }
    }

    /**
     * Stores the list and sums it once so onDraw does not add it up again on every frame, for
     * example amounts 50, 30 and 20 give a total of 100.
     */
    private fun setData(segments: List<ChartSegment>?) {
        this.segments = segments
        if (segments == null || segments.isEmpty()) {
            total = null
            return
        }
        total = segments.sumByDouble { it.amount.sum.toDouble() }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing to draw when there is no data or the base view has already drawn the content
        if (segments == null || drawFromCache(canvas)) {
            return
        }

        // Paints the whole view white before the segments and text go on top.
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)

        // Width left for segments after padding and one gap per neighbouring pair, so a 300 px
        // view with no padding, 4 px gaps and three segments leaves 300 − 8 = 292 px.
        val availableWidth = width - paddingStart - paddingEnd - segmentGap * (segments!!.size - 1)

        var x = paddingStart.toFloat()
        val y = paddingTop.toFloat()

        if (!firstDraw) {
        } else {
            firstDraw = false
        }

        segments!!.forEach { segment ->
            val widthReal = (segment.amount.sum.toFloat() / total!!.toFloat() * availableWidth)
            // A stroked line as thick as barHeight, drawn at y + barHeight / 2, fills a bar whose
            // top edge sits at the top padding.
            val segmentPaint = createPaint(segment.color).apply {
                style = Paint.Style.STROKE
                strokeWidth = barHeight
            }
            if (widthReal > 0)
                canvas.drawLine(
                    x,
                    y + barHeight / 2,
                    x + widthReal,
                    y + barHeight / 2,
                    segmentPaint)
            // The cursor moves on even when the line was skipped, so a zero-width segment still
            // leaves its gap.
            x += widthReal + segmentGap
        }

        x = paddingStart.toFloat()
        // Caption baselines start 24 dp below the top padding, under the bar.
        var currentY = paddingTop.toFloat() + AmountFormatting.dpToPx(24f)
        val primaryPaint = createTextPaint(primaryTextColor, Paint.Align.LEFT, primaryTextSize)
        val secondaryPaint = createTextPaint(secondaryTextColor, Paint.Align.LEFT, secondaryTextSize)
        if (leftTopText != null) {
            canvas.drawText(leftTopText!!, x, currentY, primaryPaint)
            // The bottom caption moves down only after a top caption; without one it uses the
            // first baseline.
            currentY += primaryTextSize + segmentGap
        }
        if (leftBottomText != null) {
            canvas.drawText(leftBottomText!!, x, currentY, secondaryPaint)
        }

        // The right captions are anchored at the inner right edge, and right alignment makes them
        // extend leftwards.
        x = width.toFloat() - paddingEnd
        currentY = paddingTop.toFloat() + AmountFormatting.dpToPx(24f)
        // The paints are reused from the left captions, so only their alignment changes here.
        primaryPaint.textAlign = Paint.Align.RIGHT
        secondaryPaint.textAlign = Paint.Align.RIGHT
        if (rightTopText != null) {
            canvas.drawText(rightTopText!!, x, currentY, primaryPaint)
            currentY += primaryTextSize + segmentGap
        }
        if (rightBottomText != null) {
            canvas.drawText(rightBottomText!!, x, currentY, secondaryPaint)
        }

        finishDraw()
    }

    /**
     * Builds three segments, drawn left to right: spent minus plannedSpent, then planned, then
     * residue. It also sets the captions: the left top shows the full spent amount, and the right
     * top shows planned minus reserved minus plannedSpent in the residue's instrument.
     */
    fun setState(data: BudgetRow) {
        setData(arrayListOf<ChartSegment>().apply {
            add(ChartSegment(resources.getString(R.string.smartBudgetDetails_spent),
                    Amount(data.spent.sum.minus(data.plannedSpent.sum), data.spent.instrument),
                    Color.parseColor("#828282")))
            add(ChartSegment(resources.getString(R.string.smartBudgetDetails_planned),
                    data.planned,
                    ContextCompat.getColor(context, R.color.prediction_yellow)))
            add(ChartSegment(resources.getString(R.string.smartBudgetDetails_residue),
                    data.residue,
                    ContextCompat.getColor(context, R.color.income_green)))
        })
        leftTopText = data.spent.formatRounded(amountFormat = AmountFormatting.getAmountFormat())
        leftBottomText = resources.getString(R.string.smartBudgetDetails_spent)
        rightTopText = Amount(data.planned.sum.minus(data.reserved.sum).minus(data.plannedSpent.sum), data.residue.instrument)
                .formatRounded(amountFormat = AmountFormatting.getAmountFormat())
        rightBottomText = resources.getString(R.string.smartBudgetDetails_planned)
    }
}
