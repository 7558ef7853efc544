/*
 * Draws short text as a Drawable. Each instance centers a fixed string using one Paint set up in
 * init. The companion's drawSpannable draws a SpannableString piece by piece. Each piece gets a
 * Paint built from the default one and from any TextAppearanceSpan on it, and the pieces are then
 * laid out along one baseline.
 */
package app.ui.graphics

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.style.CharacterStyle
import android.text.style.TextAppearanceSpan
import androidx.core.graphics.drawable.toBitmap
import ru.dalretra.android.support.ZenUtils

class LetterDrawable(private val text: String, private val textSize: Int, private val color:
Int, private val inset: Int) : Drawable() {

    companion object SpannableRenderer {

        fun drawSpannable(text: SpannableString, canvas: Canvas, defaultPaint: Paint, startPoint: PointF) {
            var alignment = Paint.Align.LEFT
            var direction = 1
            // Centered text is laid out from its left edge in left-to-right locales and from its
            // right edge otherwise; direction is the sign applied to each advance.
            if (defaultPaint.textAlign == Paint.Align.CENTER) {
                if (ZenUtils.isLeftToRightLocale()) {
                    alignment = Paint.Align.LEFT
                    direction = 1
                } else {
                    alignment = Paint.Align.RIGHT
                    direction = -1
                }
            } else if (defaultPaint.textAlign == Paint.Align.RIGHT) {
                alignment = Paint.Align.RIGHT
                direction = -1
            }

            val segments = ArrayList<Pair<IntRange, Paint>>()
            var spanEnd = 0
            while (spanEnd < text.length) {
                val spanStart = spanEnd
                val paint = PaintUtils.createPaint(defaultPaint, defaultPaint.typeface, defaultPaint.textSize,
                        alignment, defaultPaint.color)
                // Cuts the text at every point where a CharacterStyle starts or ends, so each
                // segment has one uniform set of such spans.
                spanEnd = text.nextSpanTransition(spanStart, text.length, CharacterStyle::class.java)
                // Only the first TextAppearanceSpan of a segment is used; its family picks one of
                // three bundled typefaces, with regular for any other or null family.
                text.getSpans(spanStart, spanEnd, TextAppearanceSpan::class.java).firstOrNull()?.let { span ->
                    paint.typeface = when (span.family) {
                        "sans-serif-medium" -> ZenUtils.loadTypeface("roboto_medium")
                        "sans-serif-light" -> ZenUtils.loadTypeface("roboto_light")
                        else -> ZenUtils.loadTypeface("roboto_regular")
                    }
                    paint.textSize = span.textSize.toFloat()
                    paint.color = span.textColor.defaultColor
                }
                segments.add((spanStart until spanEnd) to paint)
            }

            // For example, in a left-to-right locale with segments 30 and 50 wide and startPoint.x
            // 100, x starts at 60 and the second segment at 90; in a right-to-left locale x starts
            // at 140 and moves left.
            var x = if (defaultPaint.textAlign == Paint.Align.CENTER) {
                startPoint.x - direction * segments.sumOf { (range, paint) ->
                    paint.measureText(text.substring(range)).toDouble()
                }.toFloat() / 2
            } else {
                startPoint.x
            }

            segments.forEach { (range, paint) ->
                val segmentText = text.substring(range)
                canvas.drawText(segmentText, x, startPoint.y, paint)
                x += direction * paint.measureText(segmentText)
            }
        }
    }

    private val paint = Paint()

    init {
        paint.color = color
        paint.textSize = textSize.toFloat()
        paint.isAntiAlias = true
        paint.typeface = ZenUtils.loadTypeface("roboto_regular");
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
    }

    fun toBitmap(): Bitmap {
        return toBitmap(textSize, textSize)
    }

    override fun draw(canvas: Canvas) {
        // x is the horizontal center because the paint aligns to CENTER; with textSize 40, inset 4
        // and a font spacing of 47, the baseline is 4 + 40 - 47 + 40 = 37.
        canvas.drawText(text, inset.toFloat() + textSize / 2f, inset.toFloat() + textSize.toFloat() - paint.getFontSpacing() + paint.textSize, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(filter: ColorFilter?) {
        paint.colorFilter = filter
    }

    @Deprecated("")
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
