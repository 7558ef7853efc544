/*
 * Draws a ring or wedge chart showing what share of a total a value makes up, with the remainder
 * drawn as a thinner scale arc separated by small gaps. Colours come from XML attributes in the
 * constructor. setData stores the values and calls refresh, which drops the cached bitmap. onDraw
 * then either paints the cached image or computes the angles, draws both parts and builds a new
 * cache.
 */
package ru.dalretra.android.presentation.view.smartbudget.blocks

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.CacheableView
import ru.dalretra.mobile.platform.Decimal
import kotlin.math.abs
import kotlin.math.max

/**
 * Pie chart showing the share of a value in a total, with the rest drawn as a scale arc.
 */
class BalanceLimitPieChart : CacheableView {
    /**
     * Used both as the paint width and to inset the oval by half its value, so the stroke stays
     * inside the padding.
     */
    private val strokeWidth = ZenUtils.dpToPx(2f).toFloat()
    /**
     * Gap in degrees left at each end of the scale arc, so the scale sweep loses twice this
     * amount.
     */
    private val arcGap = 15F

    private val defaultActiveColor: Int = ContextCompat.getColor(context, R.color.text_primary)
    private val defaultScaleColor: Int = ContextCompat.getColor(context, R.color.text_secondary)
    private var data: Data? = null
    private var dirty = true

    private var activeColor: Int = defaultActiveColor
    private var scaleColor: Int = defaultScaleColor

    /**
     * The attributes load after the property initializers have run, so the defaults already exist
     * as fallbacks.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        loadAttributes(attrs)
    }

    private fun createPaint(color: Int, style: Paint.Style) = Paint().apply {
        isAntiAlias = true
        isDither = true
        this.color = color
        this.style = style
        strokeWidth = this@BalanceLimitPieChart.strokeWidth
        strokeJoin = Paint.Join.ROUND
    }

    /**
     * Any colour missing from the XML keeps its default, and a null set leaves both colours
     * unchanged.
     */
    fun loadAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(
                    attrs, R.styleable.BalanceLimitPieChart)

            activeColor = a.getColor(R.styleable.BalanceLimitPieChart_activeColor, defaultActiveColor)
            scaleColor = a.getColor(R.styleable.BalanceLimitPieChart_scaleColor, defaultScaleColor)

            // The TypedArray must be recycled after reading.
            a.recycle()
        }
    }

    /**
     * Clears the cached bitmap so the next onDraw renders fresh instead of reusing the old image.
     */
    fun refresh() {
        dirty = true
        invalidateCache()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (data != null) {
            // A false result means no cached image exists, so the chart is drawn here and cached
            // at the end.
            if (!drawCachedBitmap(canvas)) {
                val data = data!!
                // Every angle is multiplied by this sign, so a counter-clockwise chart mirrors the
                // clockwise one.
                val direction = if (data.clockwise) 1 else -1
                // sweep of the scale arc drawn after the active part
                val startAngle: Float
                val sweepAngle: Float

                // Both amounts must be positive for a share to be drawn. Otherwise only the full
                // scale ring is shown.
                if (data.total.signum() > 0 && data.value.signum() > 0) {
                    // An over-limit value fills the whole circle and leaves no room for a scale
                    // arc.
                    if (data.value > data.total) {
                        startAngle = 0f
                        sweepAngle = 360f
                    } else {
                        // For example, value 25 and total 100 give a fraction of 0.25, an active
                        // sweep of 90 and a scale sweep of 270 − 30 = 240. When value equals
                        // total, the scale sweep is clamped to 0.
                        val fraction = data.value.toFloat() / data.total.toFloat()
                        startAngle = direction * max(360f * (1 - fraction) - 2 * arcGap, 0f)
                        sweepAngle = direction * 360f * fraction
                    }
                } else {
                    // A zero active sweep skips the active part, and the 360° scale is drawn from
                    // just past the top.
                    startAngle = direction * 360f
                    sweepAngle = 0f
                }

                val center = PointF(width / 2f, height / 2f)
                val oval = RectF(paddingStart + strokeWidth / 2, paddingTop + strokeWidth / 2,
                        width - paddingEnd - strokeWidth / 2, height - paddingBottom - strokeWidth / 2)

                // In fill mode the active part becomes a solid wedge, otherwise an outline.
                val activePaint = createPaint(activeColor, if (data.fill) Paint.Style.FILL_AND_STROKE else Paint.Style.STROKE)

                val totalSweepAngel = abs(sweepAngle)
                // A full circle is drawn as a plain arc because a wedge closed to the centre would
                // add a radius line.
                if (totalSweepAngel == 360f) {
                    canvas.drawArc(oval, 0f, sweepAngle, false, activePaint)
                } else if (sweepAngle != 0f) {
                    val path = Path()
                    // Starts at −90°, the top of the oval, so the share grows from twelve o'clock.
                    path.arcTo(oval, -90f, sweepAngle)
                    if (totalSweepAngel < 360f) {
                        path.lineTo(center.x, center.y)
                        path.close()
                    }
                    canvas.drawPath(path, activePaint)
                }

                if (startAngle != 0f) {
                    // Continues from the end of the active arc plus one gap. In the 25/100 example
                    // it runs from 15° to 255°, leaving 15° before the top.
                    canvas.drawArc(oval, sweepAngle - 90 + direction * arcGap, startAngle, false, createPaint(scaleColor, Paint.Style.STROKE))
                }

                buildCache()
            }
        }
    }

    /**
     * Replaces the data and forces a full redraw on the next frame.
     */
    fun setData(data: Data) {
        this.data = data
        refresh()
    }

    data class Data(
            val total: Decimal,
            val value: Decimal,
            val fill: Boolean,
            val clockwise: Boolean
    )
}
