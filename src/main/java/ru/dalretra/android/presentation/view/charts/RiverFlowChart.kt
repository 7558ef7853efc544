/*
 * Draws a flow diagram of amounts. Each flow is a vertical stroke whose width is its share of a
 * fixed band. The stroke bends into a horizontal stroke that runs to one side edge, and an amount
 * and title label sit beside it. setData stores a ChartData and calls invalidate, which also
 * requests layout, so onMeasure fixes the height from calculateHeight before onDraw lays the three
 * flow lists out left to right across the band. isIncoming picks between two sets of draw methods;
 * each takes a flow's start point, draws it, and returns the y where the next flow in the same
 * list starts. strokePaint's width and color and the text paints' alignment are shared state,
 * reset before each flow is drawn.
 */
package ru.dalretra.android.presentation.view.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import amount.Amount
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.charts.RiverFlowChart.ChartData.Flow
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.CacheableView
import ru.dalretra.mobile.platform.Decimal

class RiverFlowChart(context: Context?, attrs: AttributeSet?) : CacheableView(context, attrs) {
    /**
     * The view's own height, which is its bottom edge in local coordinates; most vertical strokes
     * run down to it.
     */
    private val chartBottom: Float
        get() = height.toFloat()
    /**
     * Width of the band the strokes share: each flow's stroke width is this times the flow's
     * width, and the same product adds to each flow's step in calculateHeight.
     */
    private val horizontalMargin = ZenUtils.dpToPx(70f).toFloat()
    private val topMargin = ZenUtils.dpToPx(44f).toFloat()
    private val sectionGap = ZenUtils.dpToPx(30f).toFloat()
    private val labelGap = ZenUtils.dpToPx(32f).toFloat()
    private val iconHeight = ZenUtils.dpToPx(20f).toFloat()
    private val lineHeight = ZenUtils.dpToPx(18f).toFloat()
    private val textPadding = ZenUtils.dpToPx(16f).toFloat()
    private val titleOffset = ZenUtils.dpToPx(12f).toFloat()
    private val titlePaint = createPaint(16f, "roboto_medium")
    private val textPaint = createPaint(14f, "roboto_regular")
    /**
     * Width and color are overwritten for every flow in onDraw, and the draw methods read
     * strokeWidth to place text and bends, so they must run after that assignment.
     */
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL_AND_STROKE }
    /**
     * Null until setData is called; while null, onDraw draws nothing and calculateHeight returns
     * only the top offset.
     */
    private var chartData: ChartData? = null

    /**
     * Sums a per-flow step for the longest of the three lists on top of topMargin + sectionGap. In
     * the units passed to dpToPx, a flow with a two-line title, a nonzero amount and width 0.5
     * adds 32 + 20 + 2 × 18 + 16 + 0.5 × 70 = 139.
     */
    private fun calculateHeight(): Int {
        var height = topMargin + sectionGap
        chartData ?: return height.toInt()
        chartData?.run {
            // The tallest column decides the height
            (if (leftFlows.size >= straightFlows.size && leftFlows.size >= rightFlows.size) {
                leftFlows
            } else if (straightFlows.size >= leftFlows.size && straightFlows.size >= rightFlows.size) {
                straightFlows
            } else {
                rightFlows
            }).forEach { flow ->
                val titleSize = if (flow.title.isNotEmpty()) {
                    // An empty string would still split into one element, so an empty title is
                    // counted as zero lines.
                    flow.title.split("\n").size
                } else {
                    0
                }
                // flow.width × horizontalMargin is the same stroke width that onDraw gives this
                // flow.
                height = height + labelGap +
                    (if (flow.amount.signum() != 0) iconHeight else 0f) +
                    (lineHeight * titleSize + textPadding +
                        flow.width.toFloat() * horizontalMargin)
            }
            // Outgoing charts that have straight flows get one more sectionGap of room.
            if (!isIncoming) {
                if (straightFlows.isNotEmpty()) {
                    height += sectionGap
                }
            }
        }
        return height.toInt()
    }

    /**
     * Both text paints start in the text_primary color at the given size; afterwards the draw
     * methods change only their textAlign.
     */
    private fun createPaint(size: Float, fontName: String) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.text_primary)
        textSize = ZenUtils.dpToPx(size).toFloat()
        typeface = ZenUtils.loadTypeface(fontName)
    }

    /**
     * Amounts and the header total use titlePaint, so its current alignment decides which side of
     * x the text sits on. A layoutDirection of 0 is left-to-right; any other value gets the mark.
     */
    private fun drawLabel(canvas: Canvas, text: String, x: Float, y: Float) {
        // Right-to-left mark keeps the amount's sign in place in RTL layouts
        val label = if (layoutDirection != 0) {
            "\u200F$text"
        } else {
            text
        }
        canvas.drawText(label, x, y, titlePaint)
    }

    /**
     * Draws an incoming left-list flow. Labels stack upward from point.y, right-aligned to the
     * left of the stroke, and the stroke turns from the left edge down to chartBottom. The
     * returned value is the top edge of the horizontal stroke, so the next left flow is placed
     * above this one.
     */
    private fun drawTopFlow(canvas: Canvas, flow: Flow, point: PointF): Float {
        titlePaint.textAlign = Paint.Align.RIGHT
        textPaint.textAlign = Paint.Align.RIGHT
        var y = point.y - labelGap
        if (flow.title.isNotEmpty()) {
            val strings = flow.title.split("\n")
            // Lines are drawn last to first because y moves upward, which keeps the title in
            // reading order.
            for (index in strings.indices.reversed()) {
                canvas.drawText(
                    strings[index],
                    point.x - strokePaint.strokeWidth / 2 - textPadding,
                    y,
                    textPaint
                )
                y -= lineHeight
            }
        }
        if (flow.amount.signum() != 0) {
            drawLabel(
                canvas,
                flow.amount.format(locale = ZenUtils.getPlatformLocale()),
                point.x - strokePaint.strokeWidth / 2 - textPadding,
                y
            )
            y -= iconHeight
        }
        // Here x holds the vertical position of the horizontal stroke's centre, one padding and
        // half a stroke above the labels.
        val x = y - textPadding - strokePaint.strokeWidth / 2
        val diameter: Float = calculateFlowWidth(flow, strokePaint)
        // Each straight stroke reaches 0.99 of the bend radius from the corner rather than the
        // full radius, so it runs slightly into the arc's end.
        canvas.drawLine(point.x, x + diameter * .99f / 2, point.x, chartBottom, strokePaint)
        canvas.drawLine(0f, x, point.x - diameter * .99f / 2, x, strokePaint)
        // Angles start at 3 o'clock and sweep clockwise, so 270° to 360° is the top-right quarter,
        // whose top and right points meet the horizontal and vertical lines.
        canvas.drawArc(
            point.x - diameter,
            x,
            point.x,
            x + diameter,
            270f,
            90f,
            false,
            strokePaint
        )
        return x - strokePaint.strokeWidth / 2
    }

    /**
     * Draws an incoming right-list flow. The horizontal stroke runs from the bend to the right
     * edge with its top at point.y, the vertical drops to chartBottom, and labels go underneath,
     * left-aligned to the right of the stroke. The return adds labelGap, so the next flow starts
     * further down.
     */
    private fun drawBottomFlow(canvas: Canvas, flow: Flow, point: PointF): Float {
        titlePaint.textAlign = Paint.Align.LEFT
        textPaint.textAlign = Paint.Align.LEFT
        val x = point.y + strokePaint.strokeWidth / 2
        val diameter: Float = calculateFlowWidth(flow, strokePaint)
        canvas.drawLine(point.x + diameter * .99f / 2, x, width.toFloat(), x, strokePaint)
        canvas.drawLine(point.x, x + diameter * .99f / 2, point.x, chartBottom, strokePaint)
        // 180° to 270° is the top-left quarter, joining the vertical at its left point and the
        // horizontal at its top point.
        canvas.drawArc(point.x, x, point.x + diameter, x + diameter, 180f, 90f, false, strokePaint)
        var y = x + strokePaint.strokeWidth / 2 + textPadding
        if (flow.amount.signum() != 0) {
            y += iconHeight
            drawLabel(
                canvas,
                flow.amount.format(locale = ZenUtils.getPlatformLocale()),
                point.x + strokePaint.strokeWidth / 2 + textPadding,
                y
            )
        }
        if (flow.title.isNotEmpty()) {
            for (string in flow.title.split("\n")) {
                y += lineHeight
                canvas.drawText(
                    string,
                    point.x + strokePaint.strokeWidth / 2 + textPadding,
                    y,
                    textPaint
                )
            }
        }
        return y + labelGap
    }

    /**
     * Draws an incoming straight flow as a full-height vertical from topMargin to chartBottom with
     * labels on its right. The labels start at point.y, without the labelGap that the bending
     * flows add first.
     */
    private fun drawStraightFlowTop(canvas: Canvas, flow: Flow, point: PointF): Float {
        titlePaint.textAlign = Paint.Align.LEFT
        textPaint.textAlign = Paint.Align.LEFT
        canvas.drawLine(point.x, topMargin, point.x, chartBottom, strokePaint)
        var y = point.y
        if (flow.amount.signum() != 0) {
            y += iconHeight
            drawLabel(
                canvas,
                flow.amount.format(locale = ZenUtils.getPlatformLocale()),
                point.x + strokePaint.strokeWidth / 2 + textPadding,
                y
            )
        }
        if (flow.title.isNotEmpty()) {
            for (string in flow.title.split("\n")) {
                y += lineHeight
                canvas.drawText(
                    string,
                    point.x + strokePaint.strokeWidth / 2 + textPadding,
                    y,
                    textPaint
                )
            }
        }
        return y + labelGap
    }

    /**
     * Draws an outgoing left-list flow. Labels come first, right-aligned to the left of the stroke
     * below point.y; then the vertical from topMargin bends at their bottom into a horizontal
     * running to the left edge. The returned y is the bottom edge of that horizontal, where the
     * next flow's labels start.
     */
    private fun drawRightFlow(canvas: Canvas, flow: Flow, point: PointF): Float {
        titlePaint.textAlign = Paint.Align.RIGHT
        textPaint.textAlign = Paint.Align.RIGHT
        var y = point.y + labelGap
        if (flow.amount.signum() != 0) {
            y += iconHeight
            drawLabel(
                canvas,
                flow.amount.format(locale = ZenUtils.getPlatformLocale()),
                point.x - strokePaint.strokeWidth / 2 - textPadding,
                y
            )
        }
        if (flow.title.isNotEmpty()) {
            for (string in flow.title.split("\n")) {
                y += lineHeight
                canvas.drawText(
                    string,
                    point.x - strokePaint.strokeWidth / 2 - textPadding,
                    y,
                    textPaint
                )
            }
        }
        y = y + textPadding + strokePaint.strokeWidth / 2
        val curveDiameter: Float = calculateFlowWidth(flow, strokePaint)
        canvas.drawLine(point.x, topMargin, point.x, y - curveDiameter * .99f / 2, strokePaint)
        canvas.drawLine(0f, y, point.x - curveDiameter * .99f / 2, y, strokePaint)
        // 0° to 90° is the bottom-right quarter: it leaves the vertical at its right point and
        // meets the horizontal at its bottom point.
        canvas.drawArc(
            point.x - curveDiameter,
            y - curveDiameter,
            point.x,
            y,
            0f,
            90f,
            false,
            strokePaint
        )
        return y + strokePaint.strokeWidth / 2
    }

    /**
     * Mirror of drawRightFlow for the right list: labels sit to the right of the stroke, and the
     * horizontal runs to the right edge through a bottom-left quarter arc from 90° to 180°.
     */
    private fun drawLeftFlow(canvas: Canvas, flow: Flow, point: PointF): Float {
        titlePaint.textAlign = Paint.Align.LEFT
        textPaint.textAlign = Paint.Align.LEFT
        var y = point.y + labelGap
        if (flow.amount.signum() != 0) {
            y += iconHeight
            drawLabel(
                canvas,
                flow.amount.format(locale = ZenUtils.getPlatformLocale()),
                point.x + strokePaint.strokeWidth / 2 + textPadding,
                y
            )
        }
        if (flow.title.isNotEmpty()) {
            for (string in flow.title.split("\n")) {
                y += lineHeight
                canvas.drawText(
                    string,
                    point.x + strokePaint.strokeWidth / 2 + textPadding,
                    y,
                    textPaint
                )
            }
        }
        y = y + textPadding + strokePaint.strokeWidth / 2
        val curveDiameter: Float = calculateFlowWidth(flow, strokePaint)
        canvas.drawLine(point.x, topMargin, point.x, y - curveDiameter * .99f / 2, strokePaint)
        canvas.drawLine(point.x + curveDiameter * .99f / 2, y, width.toFloat(), y, strokePaint)
        canvas.drawArc(point.x, y - curveDiameter, point.x + curveDiameter, y, 90f, 90f, false, strokePaint)
        return y + strokePaint.strokeWidth / 2
    }

    /**
     * Draws an outgoing straight flow: labels on the right and a vertical from topMargin to the
     * view's bottom property. The returned y adds a full stroke width after the padding but no
     * labelGap.
     */
    private fun drawStraightFlow(canvas: Canvas, flow: Flow, point: PointF): Float {
        val viewBottom = bottom.toFloat()
        titlePaint.textAlign = Paint.Align.LEFT
        textPaint.textAlign = Paint.Align.LEFT
        var y = point.y + labelGap
        if (flow.amount.signum() != 0) {
            y += iconHeight
            drawLabel(
                canvas,
                flow.amount.format(locale = ZenUtils.getPlatformLocale()),
                point.x + strokePaint.strokeWidth / 2 + textPadding,
                y
            )
        }
        if (flow.title.isNotEmpty()) {
            for (string in flow.title.split("\n")) {
                y += lineHeight
                canvas.drawText(
                    string,
                    point.x + strokePaint.strokeWidth / 2 + textPadding,
                    y,
                    textPaint
                )
            }
        }
        y = y + textPadding +
            strokePaint.strokeWidth / 2 +
            strokePaint.strokeWidth / 2
        canvas.drawLine(point.x, topMargin, point.x, viewBottom, strokePaint)
        return y
    }

    // Diameter of a flow's bend: narrow flows get a relatively wider curve
    private fun calculateFlowWidth(flow: Flow, paint: Paint): Float {
        // Values of exactly 0.1 or 0.5 take the middle case. Taking horizontalMargin as 70, width
        // 0.05 gives a stroke of 3.5 and a diameter of 10.5, while width 0.8 gives a stroke of 56
        // and a diameter of 67.2.
        return if (flow.width < Decimal(0.1)) {
            paint.strokeWidth * 3
        } else if (flow.width > Decimal(0.5)) {
            paint.strokeWidth * 1.2f
        } else {
            paint.strokeWidth * 2
        }
    }

    // The height depends on the data, so a new layout pass is needed
    override fun invalidate() {
        // A layout pass and a redraw are both requested here.
        super.invalidate()
        // requestLayout leads to onMeasure, where calculateHeight recomputes the height from the
        // current chartData.
        requestLayout()
    }

    /**
     * Draws the header, then the left, straight and right lists in that order with one x cursor,
     * so the lists sit side by side across the band.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val chartData = chartData ?: return
        val isLeftToRight = layoutDirection == 0
        if (isLeftToRight) {
            titlePaint.textAlign = Paint.Align.LEFT
            textPaint.textAlign = Paint.Align.RIGHT
        } else {
            titlePaint.textAlign = Paint.Align.RIGHT
            textPaint.textAlign = Paint.Align.LEFT
        }
        // x starts at the band's left edge and advances by each stroke width. Taking
        // horizontalMargin as 70, widths 0.5, 0.3 and 0.2 give strokes of 35, 21 and 14 that fill
        // a 70-wide band centred in the view.
        var x = (width - horizontalMargin) / 2
        val direction = if (isLeftToRight) 1 else -1
        val total =
            chartData.total.format(locale = ZenUtils.getPlatformLocale()) + " \u2022 "
        // The total and separator use titlePaint and the title uses textPaint. With opposite
        // alignments at width/2 ∓ textWidth/2, the two pieces meet and are centred as one line,
        // and direction mirrors this for right-to-left layouts.
        val textWidth = titlePaint.measureText(total) + textPaint.measureText(chartData.title)
        drawLabel(
            canvas, total,
            width / 2f - (direction * textWidth / 2),
            topMargin - titleOffset
        )
        canvas.drawText(
            chartData.title,
            width / 2f + (direction * textWidth / 2),
            topMargin - titleOffset,
            textPaint
        )
        if (!isLeftToRight) {
            titlePaint.textAlign = Paint.Align.LEFT
            textPaint.textAlign = Paint.Align.RIGHT
        }
        // Incoming left flows stack upward from chartBottom; the other lists start at topMargin +
        // sectionGap and go down.
        var y =
            if (chartData.isIncoming) chartBottom else topMargin + sectionGap
        for (flow in chartData.leftFlows) {
            // The stroke width must be set before point is built, since point.x is the stroke's
            // centre.
            strokePaint.strokeWidth = (horizontalMargin * flow.width.toDouble()).toFloat()
            strokePaint.color = flow.color
            val point = PointF(x + strokePaint.strokeWidth / 2, y)
            y = if (chartData.isIncoming) {
                drawTopFlow(canvas, flow, point)
            } else {
                drawRightFlow(canvas, flow, point)
            }
            x += strokePaint.strokeWidth
        }
        // y restarts for each list, because each draw method returns a position only for the next
        // flow in its own list.
        y = topMargin + sectionGap
        for (flow in chartData.straightFlows) {
            strokePaint.strokeWidth = (horizontalMargin * flow.width.toDouble()).toFloat()
            strokePaint.color = flow.color
            val point = PointF(x + strokePaint.strokeWidth / 2, y)
            y = if (chartData.isIncoming) {
                drawStraightFlowTop(canvas, flow, point)
            } else {
                drawStraightFlow(canvas, flow, point)
            }
            x += strokePaint.strokeWidth
        }
        y = topMargin + sectionGap
        for (flow in chartData.rightFlows) {
            strokePaint.strokeWidth = (horizontalMargin * flow.width.toDouble()).toFloat()
            strokePaint.color = flow.color
            val point = PointF(x + strokePaint.strokeWidth / 2, y)
            y = if (chartData.isIncoming) {
                drawBottomFlow(canvas, flow, point)
            } else {
                drawLeftFlow(canvas, flow, point)
            }
            x += strokePaint.strokeWidth
        }
    }

    /**
     * Width follows the parent's spec, while height is forced to calculateHeight with EXACTLY.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(calculateHeight(), MeasureSpec.EXACTLY)
        )
    }

    /**
     * Because invalidate is overridden to request layout as well, new data changes the measured
     * height as well as the drawing.
     */
    fun setData(data: ChartData) {
        this.chartData = data
        invalidate()
    }

    /**
     * With isIncoming set, onDraw uses drawTopFlow, drawStraightFlowTop and drawBottomFlow for the
     * three lists; otherwise it uses drawRightFlow, drawStraightFlow and drawLeftFlow.
     */
    data class ChartData(
        val total: Amount<*>,
        val title: String,
        val leftFlows: List<Flow>,
        val straightFlows: List<Flow>,
        val rightFlows: List<Flow>,
        val isIncoming: Boolean
    ) {

        /**
         * width is a fraction of horizontalMargin used as the stroke width. A zero amount skips
         * the amount label and its iconHeight space, and an empty title adds no lines.
         */
        data class Flow(
            val width: Decimal,
            val amount: Amount<*>,
            val title: String,
            @ColorInt val color: Int
        )
    }
}
