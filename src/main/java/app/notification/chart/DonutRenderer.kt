/*
 * Draws a 64dp square bitmap holding a donut of up to three arcs and a short radial needle.
 * data.first, data.second and data.third are fractions of a full turn measured from the top: first
 * and second grow counterclockwise and third grows clockwise, while data.fourth places the needle
 * as a clockwise fraction from the top. Draw order matters: second paints over first, a track
 * fills the remaining gap, and a background-coloured line cuts the ring before the needle is drawn
 * over it.
 */
package app.notification.chart

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.presentation.notification.NotificationChart

/**
 * Renders the range notification chart as a bitmap: a donut of up to three shares with a needle
 * marking a position on the ring.
 */
class DonutRenderer(
    private val context: Context,
    private val data: NotificationChart.RangeChart,
) {

    private val size = ZenUtils.dpToPx(64f).toFloat()
    private val offsetX = ZenUtils.dpToPx(0f).toFloat()
    private val ringRadius = ZenUtils.dpToPx(24f).toFloat()
    private val arcStrokeWidth = ZenUtils.dpToPx(8f).toFloat()
    private val lineWidth = ZenUtils.dpToPx(3f).toFloat()
    private val needleLength = ZenUtils.dpToPx(12f).toFloat()

    /**
     * Colours are resolved from the context once, when the renderer is built, and not on each
     * render.
     */
    private val greenColor = ContextCompat.getColor(context, R.color.chart_green)
    private val borderColor = ContextCompat.getColor(context, R.color.border_color_75)
    private val redColor = ContextCompat.getColor(context, R.color.brand_red)
    private val backgroundColor = ContextCompat.getColor(context, R.color.background_bottom_shield)
    private val elementsColor = ContextCompat.getColor(context, R.color.background_elements)
    private val textColor = ContextCompat.getColor(context, R.color.text_primary)
    private val yellowColor = ContextCompat.getColor(context, R.color.chart_yellow)

    private fun drawBackground(c: Canvas) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = backgroundColor
        }
        // offsetX is zero, so the corners stay square.
        c.drawRoundRect(RectF(0f, 0f, size, size), offsetX, offsetX, paint)
    }

    private fun drawProgress(c: Canvas) {
        val internalGap = 0.05

        // Any positive share is raised to at least internalGap, which is 18° of the ring, so a
        // tiny share stays visible (0.01 draws as 0.05); a zero or negative share is skipped.
        val first: Double = if (data.first > 0) max(data.first, internalGap) else 0.0
        val second: Double = if (data.second > 0) max(data.second, internalGap) else 0.0
        val third: Double = if (data.third > 0) max(data.third, internalGap) else 0.0

        val arcRect = RectF(
            size / 2 - ringRadius,
            size / 2 - ringRadius,
            size / 2 + ringRadius,
            size / 2 + ringRadius
        )
        if (first > 0) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = pickArcColor()
                style = Paint.Style.STROKE
                strokeWidth = arcStrokeWidth
            }
            // The negative sweep runs counterclockwise from the top.
            c.drawArc(arcRect, 270f, -first.toFloat() * 360f, false, paint)
        }

        if (second > 0) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = borderColor
                style = Paint.Style.STROKE
                strokeWidth = arcStrokeWidth
            }
            // Drawn after first, from the same start and in the same direction, so where both
            // reach it covers first's arc.
            c.drawArc(arcRect, 270f, -second.toFloat() * 360f, false, paint)
        }

        if (third > 0) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = redColor
                style = Paint.Style.STROKE
                strokeWidth = arcStrokeWidth
            }
            c.drawArc(arcRect, 270f, third.toFloat() * 360f, false, paint)
        }

        // Background fills whatever isn't covered by the first/third arcs.
        if (first + third < 1.0) {
            val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = elementsColor
                style = Paint.Style.STROKE
                strokeWidth = arcStrokeWidth
            }
            c.drawArc(
                arcRect,
                270f + third.toFloat() * 360f,
                (1f - first.toFloat() - third.toFloat()) * 360f,
                false,
                backgroundPaint
            )
        }

        val center = PointF(arcRect.centerX(), arcRect.centerY())
        val arcHalfWidth = arcStrokeWidth / 2f
        // With a 12dp needle and an 8dp stroke the overlaps are 7dp and 5dp, so the needle runs
        // from radius 17dp to 29dp and overhangs the 20dp to 28dp ring band by 3dp inside and 1dp
        // outside.
        val innerOverlap = arcHalfWidth + (needleLength - arcStrokeWidth) * 0.75f
        val outerOverlap = arcHalfWidth + (needleLength - arcStrokeWidth) * 0.25f

        // A fourth of 0 points straight up and 0.25 points right, because the endpoints use sin
        // for x and minus cos for y.
        val angle = data.fourth * 2 * PI

        // Wider background-coloured line drawn under the needle.
        val gapPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = backgroundColor
            style = Paint.Style.STROKE
            strokeWidth = lineWidth * 2.5f
        }
        // Same endpoints as the needle but 7.5dp wide, so over the arcs it leaves a 2.25dp
        // background gap on each side of the 3dp needle.
        c.drawLine(
            center.x + ringRadius.let { ringRadius - innerOverlap } * sin(angle).toFloat(),
            center.y - ringRadius.let { ringRadius - innerOverlap } * cos(angle).toFloat(),
            center.x + ringRadius.let { ringRadius + outerOverlap } * sin(angle).toFloat(),
            center.y - ringRadius.let { ringRadius + outerOverlap } * cos(angle).toFloat(),
            gapPaint
        )

        val needlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textColor
            style = Paint.Style.STROKE
            strokeWidth = lineWidth
        }
        c.drawLine(
            center.x + ringRadius.let { ringRadius - innerOverlap } * sin(angle).toFloat(),
            center.y - ringRadius.let { ringRadius - innerOverlap } * cos(angle).toFloat(),
            center.x + ringRadius.let { ringRadius + outerOverlap } * sin(angle).toFloat(),
            center.y - ringRadius.let { ringRadius + outerOverlap } * cos(angle).toFloat(),
            needlePaint
        )
    }

    /**
     * Reads the raw shares, not the values raised to internalGap. With second 0 and first 0.6, a
     * fourth of 0.2 leaves 0.2 and gives yellow, while a fourth of 0.3 leaves 0.1 and gives green.
     */
    private fun pickArcColor(): Int {
        return if (data.second > 0) {
            greenColor
        } else if (1 - data.fourth - data.first >= 0.15) {
            yellowColor
        } else {
            greenColor
        }
    }

    /**
     * Only two steps are needed, because drawProgress draws the arcs, the gap line and the needle
     * together.
     */
    fun renderBitmap(): Bitmap {
        val bitmap = createBitmap(size.toInt(), size.toInt())
        val canvas = Canvas(bitmap)
        drawBackground(canvas)
        drawProgress(canvas)
        return bitmap
    }
}
