/*
 * Draws five titles in a row and slides them between a resting layout and either a forward or a
 * backward layout as offset changes. The middle title fades while the title it moves toward
 * brightens. layoutTitles measures the text and fills the width, baseline and three position
 * arrays; it runs on every layout pass and whenever titles are replaced. onDraw and pressedIndexAt
 * blend the same arrays with the same formula, so a tap hits where a title is drawn.
 */
package ru.dalretra.android.viper.modules.budget.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import kotlin.math.max
import kotlin.math.min
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils

/**
 * Row of five month titles that slide between their positions according to [offset].
 */
class MonthView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = ZenUtils.loadTypeface("roboto_regular")
        textSize = resources.getDimension(R.dimen.text_size)
        color = ContextCompat.getColor(context, R.color.text_primary)
    }
    /**
     * Replacing the list resets offset, so the new titles start at rest, and lays them out at once
     * with the current bounds; a list that is not exactly five long leaves the previous layout in
     * place.
     */
    var titles: List<String>? = null
        set(value) {
            field = value
            offset = 0f
            layoutTitles((right - left).toFloat(), (bottom - top).toFloat())
            invalidate()
        }
    private var baselineY: Float = 0f
    // Left positions of the five titles: at rest, laid out for a
    // forward transition and laid out for a backward transition.
    private val initialPositions = arrayOf(0f, 0f, 0f, 0f, 0f)
    private val forwardPositions = arrayOf(0f, 0f, 0f, 0f, 0f)
    private val backwardPositions = arrayOf(0f, 0f, 0f, 0f, 0f)
    /**
     * Each width is capped at the content width (view width minus horizontal padding).
     */
    private val widths = arrayOf(0f, 0f, 0f, 0f, 0f)
    /**
     * Share of the narrower neighbour left visible at each view edge: with neighbours 100 px wide,
     * the left one ends 70 px from the left edge and the right one starts 70 px before the right
     * edge.
     */
    private val offsetFactor = 0.7f
    private val dimmedAlpha = 0.30f
    /**
     * The sign picks the direction (positive forward, otherwise backward) and the magnitude is the
     * blend weight: 0 gives the resting layout and 1 the full target layout.
     */
    var offset = 0f
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

    var onMonthClickListener: ((Int) -> Unit)? = null
    private var pressedIndex: Int? = null

    /**
     * Blends positions exactly as onDraw does and returns the first title whose horizontal span
     * contains x; y is not checked, and a gap between titles gives null.
     */
    private fun pressedIndexAt(x: Float, y: Float): Int? {
        val forward = offset > 0
        val magnitude = Math.abs(offset)
        for (i in 0..4) {
            val position = (if (forward) forwardPositions[i] else backwardPositions[i]) * magnitude +
                    (1 - magnitude) * initialPositions[i]
            if (x >= position && x < position + widths[i]) {
                return i
            }
        }
        return null
    }

    private fun layoutTitles(viewWidth: Float, viewHeight: Float) {
        val t = titles ?: return
        if (t.size != 5) return
        val maxWidth = viewWidth - paddingLeft - paddingRight

        // calculate overall text height and individual part width
        val bounds = Rect()
        baselineY = 0f
        for (i in 0..4) {
            paint.getTextBounds(t[i], 0, t[i].length, bounds)
            baselineY = max(baselineY, bounds.height().toFloat())
            widths[i] = min(bounds.width().toFloat(), maxWidth)
        }
        // bottom-align text and find out initial layout
        baselineY = viewHeight / 2f + baselineY / 2f
        val center = viewWidth / 2f
        // compute padding between months
        val padding1 = center - widths[2] / 2f - Math.min(widths[1], widths[3]) * offsetFactor
        val padding2 = center - widths[1] / 2f - Math.min(widths[0], widths[2]) * offsetFactor
        val padding3 = center - widths[3] / 2f - Math.min(widths[2], widths[4]) * offsetFactor
        initialPositions[2] = center - widths[2] / 2f
        initialPositions[1] = initialPositions[2] - padding1 - widths[1]
        initialPositions[0] = initialPositions[1] - padding2 - widths[0]
        initialPositions[3] = initialPositions[2] + widths[2] + padding1
        initialPositions[4] = initialPositions[3] + widths[3] + padding3
        // lay out as if forward transition
        forwardPositions[3] = center - widths[3] / 2f
        forwardPositions[2] = forwardPositions[3] - padding3 - widths[2]
        forwardPositions[1] = forwardPositions[2] - padding1 - widths[1]
        forwardPositions[0] = forwardPositions[1] - padding2 - widths[0]
        forwardPositions[4] = forwardPositions[3] + padding3 + widths[3]
        // lay out as if backward transition
        backwardPositions[1] = center - widths[1] / 2f
        backwardPositions[0] = backwardPositions[1] - padding2 - widths[0]
        backwardPositions[2] = backwardPositions[1] + padding2 + widths[1]
        backwardPositions[3] = backwardPositions[2] + padding1 + widths[2]
        backwardPositions[4] = backwardPositions[3] + padding3 + widths[3]
    }

    override fun onDraw(canvas: Canvas) {
        val t = this.titles ?: return

        val forward = offset > 0
        val magnitude = Math.abs(offset)
        for (i in 0..4) {
            val leftPosition = initialPositions[i] * (1 - magnitude) +
                    (if (forward) forwardPositions[i] else backwardPositions[i]) * magnitude
            // The middle title fades from 1 to dimmedAlpha while the neighbour in the direction of
            // travel rises from dimmedAlpha to 1; at offset 0.5 both get 0.5 + 0.15 = 0.65 and the
            // other three stay at 0.30.
            val alpha = if (i == 2) 1 - magnitude + dimmedAlpha * magnitude else {
                if (i == if (forward) 3 else 1) (1 - magnitude) * dimmedAlpha + magnitude
                else dimmedAlpha
            }
            paint.alpha = (alpha * 255).toInt()
            canvas.drawText(t[i], leftPosition, baselineY, paint)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        layoutTitles((right - left).toFloat(), (bottom - top).toFloat())
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                pressedIndex = pressedIndexAt(event.x, event.y)
            }
            MotionEvent.ACTION_CANCEL -> pressedIndex = null
            MotionEvent.ACTION_UP -> {
                val pi = pressedIndex
                pressedIndex = null
                // A click counts only if the finger is released over the same title it went down
                // on; the listener gets −2 for the leftmost title and +2 for the rightmost.
                if (onMonthClickListener != null && pi != null && pi == pressedIndexAt(event.x, event.y)) {
                    onMonthClickListener?.invoke(pi - 2) // the current month sits at index 2
                }
            }
        }
        // Consuming every event keeps the gesture's later events, including ACTION_UP, coming to
        // this view.
        return true
    }
}
