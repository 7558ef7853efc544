/*
 * Draws a 64dp square gauge bitmap with a rounded background, an upper ring arc split at a point
 * set by data.value, a needle from the ring's centre toward that point, and a small fixed triangle
 * above the top of the ring. renderBitmap runs the draw steps in order on one canvas, so later
 * shapes paint over earlier ones. Every shape except the background takes its colour from
 * data.level. The value divided by 100 sets both the arc split and the needle angle, so the needle
 * tip lines up with the end of the solid arc.
 */
package app.notification.chart

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Shader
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
 * Renders the compare-to-mean notification chart as a bitmap: a gauge arc coloured by the
 * chart level, with a needle pointing at the value.
 */
class CompareToMeanRenderer(
    private val context: Context,
    private val data: NotificationChart.CompareToMeanChart,
) {

    private val size = ZenUtils.dpToPx(64f).toFloat()
    private val cornerRadius = ZenUtils.dpToPx(20f).toFloat()
    private val ringRadius = ZenUtils.dpToPx(32f).toFloat()
    private val offsetX = ZenUtils.dpToPx(0f).toFloat()
    /**
     * The ring's box runs from offsetY to offsetY plus twice ringRadius, which is 20dp to 84dp, so
     * its lower half falls outside the 64dp bitmap and only the top of the ring shows.
     */
    private val offsetY = ZenUtils.dpToPx(20f).toFloat()
    private val strokeWidth = ZenUtils.dpToPx(10f).toFloat()
    private val arcAlpha = 125
    private val needleWidth = ZenUtils.dpToPx(5f).toFloat()
    private val needleLength = ZenUtils.dpToPx(23f).toFloat()

    private fun drawBackground(c: Canvas) {
        val (startColor, endColor) = getGradientColors(data.level)
        // Both gradient ends come from the same colour resource, so the fill is uniform whatever
        // the level.
        val gradient = LinearGradient(size, size, 0f, 0f, startColor, endColor, Shader.TileMode.CLAMP)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isDither = true
            shader = gradient
        }
        val rect = RectF(0f, 0f, size, size)
        c.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
    }

    private fun drawNeedleTriangle(c: Canvas) {
        val baseWidth = ZenUtils.dpToPx(10f).toFloat()
        val height = ZenUtils.dpToPx(7f).toFloat()
        // The triangle sits above the arc's outer edge, with its base at 3dp and its downward tip
        // at 10dp, while the 10dp stroke at the ring's top spans 15dp to 25dp; it marks the top of
        // the ring, where a percentage of 0 ends the solid arc.
        val top = offsetY - strokeWidth
        val bottom = top - height
        val halfWidth = baseWidth / 2f
        val path = Path().apply {
            moveTo(size / 2 - halfWidth, bottom)
            lineTo(size / 2 + halfWidth, bottom)
            lineTo(size / 2, top)
            close()
        }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = getLevelColor(data.level)
        }
        c.drawPath(path, paint)
    }

    private fun drawArcs(c: Canvas) {
        val arcRect = RectF(
            offsetX,
            offsetY,
            offsetX + ringRadius * 2f,
            offsetY + ringRadius * 2f
        )
        val percentage = (data.value / 100).toFloat()
        // Canvas angles run clockwise from 3 o'clock, so the gauge covers 225° to 315° with 270°
        // at the top; a percentage of -1, 0 or 1 gives a solid span of 0°, 45° or 90°.
        val goodSpan = percentage * 45f + 45f
        if (data.value > -100) {
            val goodArcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = getLevelColor(data.level)
                style = Paint.Style.STROKE
                strokeWidth = this@CompareToMeanRenderer.strokeWidth
            }
            c.drawArc(
                arcRect,
                225f,
                goodSpan,
                false,
                goodArcPaint
            )
        }
        if (data.value < 100) {
            val restArcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = getLevelColor(data.level)
                style = Paint.Style.STROKE
                strokeWidth = this@CompareToMeanRenderer.strokeWidth
                alpha = arcAlpha
            }
            c.drawArc(
                arcRect,
                225f + goodSpan + 5f,
                max(90f - goodSpan - 5f, 0f),
                false,
                restArcPaint
            )
        }
    }

    private fun drawNeedle(c: Canvas) {
        val needlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = getLevelColor(data.level)
            strokeWidth = needleWidth
        }
        val center = PointF(offsetX + ringRadius, offsetY + ringRadius)
        // Radians measured clockwise from straight up, reaching π/4 at percentage 1, which matches
        // the 270° plus 45° per unit where the solid arc ends.
        val fullReducedPosition = data.value / 100 * PI / 4
        // Both base points sit needleWidth from the centre, perpendicular to the needle's
        // direction, so the base is twice needleWidth wide.
        val needleSideTop = PointF(
            center.x + needleWidth * cos(fullReducedPosition).toFloat(),
            center.y + needleWidth * sin(fullReducedPosition).toFloat()
        )
        val needleSideBottom = PointF(
            center.x - needleWidth * cos(fullReducedPosition).toFloat(),
            center.y - needleWidth * sin(fullReducedPosition).toFloat()
        )
        val needleEnd = PointF(
            center.x + needleLength * sin(fullReducedPosition).toFloat(),
            center.y - needleLength * cos(fullReducedPosition).toFloat()
        )
        val needleRect = RectF(
            center.x - needleWidth,
            center.y - needleWidth,
            center.x + needleWidth,
            center.y + needleWidth
        )
        val path = Path().apply {
            moveTo(needleSideTop.x, needleSideTop.y)
            lineTo(needleEnd.x, needleEnd.y)
            lineTo(needleSideBottom.x, needleSideBottom.y)
            // Starting at the same angle in degrees, the 180° sweep goes round the side away from
            // the tip and rounds off the needle's base.
            addArc(needleRect, (data.value / 100).toFloat() * 45f, 180f)
        }
        c.drawPath(path, needlePaint)
    }

    private fun getGradientColors(level: NotificationChart.CompareToMeanChart.Level): Pair<Int, Int> {
        return Pair(
            ContextCompat.getColor(context, R.color.background_primary),
            ContextCompat.getColor(context, R.color.background_primary)
        )
    }

    /**
     * The when covers each Level value with no else branch, so a new level needs a colour here
     * before the code compiles.
     */
    private fun getLevelColor(level: NotificationChart.CompareToMeanChart.Level): Int {
        return when (data.level) {
            NotificationChart.CompareToMeanChart.Level.GOOD -> Color.parseColor("#169E69")
            NotificationChart.CompareToMeanChart.Level.NORMAL -> Color.parseColor("#F68454")
            NotificationChart.CompareToMeanChart.Level.BAD -> ContextCompat.getColor(context, R.color.brand_red)
        }
    }

    /**
     * Each call allocates a new bitmap, and the pixels outside the rounded corners stay
     * transparent.
     */
    fun renderBitmap(): Bitmap {
        val bitmap = createBitmap(size.toInt(), size.toInt())
        val canvas = Canvas(bitmap)
        drawBackground(canvas)
        drawArcs(canvas)
        drawNeedle(canvas)
        drawNeedleTriangle(canvas)
        return bitmap
    }
}
