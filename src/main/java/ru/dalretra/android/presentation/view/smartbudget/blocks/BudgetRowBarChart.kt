/*
 * Draws a horizontal bar split into a spent segment, an accented overspent segment and a dotted
 * residue tail, with optional day markers above and below it. setData stores a Data and
 * invalidates both the cached bitmap and the view. onDraw then either repaints the cached bitmap,
 * or lays the segments out in a direction chosen from the locale, draws the day indicators and
 * builds a new cache. The dayIndicator attribute, read in init, sets both the bar's vertical
 * position in onDraw and the height reported by onMeasure. Every day position uses the same width
 * per day: the content width divided by totalDays.
 */
package ru.dalretra.android.presentation.view.smartbudget.blocks

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Size
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.CacheableView
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.RoundingMode

/**
 * Горизонтальный столбчатый график, показывающий информацию по "Бюджет/Потрачено/Перерасход"
 * и опционально "Осталось"
 * Также опционально может отображать текущую дату и день относительно начала периода
 */
class BudgetRowBarChart(context: Context, attrs: AttributeSet?) : CacheableView(
    context, attrs
) {
    /**
     * Values for one bar. Only spent, overspent and residue feed the segment widths; budget and
     * totalRounded are not read by this view's drawing. A null daysPassed hides both day markers,
     * and a null currentDayNumber hides only the large one.
     */
    data class Data(
        val budget: Decimal,
        val spent: Decimal,
        val overspent: Decimal,
        val residue: Decimal,
        val totalDays: Int,
        val daysPassed: Int? = null,
        val currentDayNumber: Int? = null
    ) {
        val spentValue: Double = spent.toDouble()
        val overspentValue: Double = overspent.toDouble()
        val residueValue: Double = residue.toDouble()

        /**
         * Sum of the three parts as doubles, the denominator of every segment width; for spent
         * 100, overspent 20 and residue 30 it is 150.
         */
        val total: Double = spentValue + overspentValue + residueValue
        /**
         * The same sum as a Decimal rounded half-up to two decimal places.
         */
        val totalRounded: Decimal = Decimal(total).setScale(2, RoundingMode.HALF_UP)
    }

    /**
     * Order matters: readAttributes picks the constant by using the integer attribute value as its
     * ordinal, so 0 is NONE, 1 SMALL, 2 LARGE and 3 BOTH.
     */
    private enum class DayIndicatorMode {
        NONE,
        SMALL,
        LARGE,
        BOTH
    }

    /**
     * Null until setData is called; onDraw draws nothing while it is null.
     */
    private var data: Data? = null
    private val strokeWidth = ZenUtils.dpToPx(1f).toFloat()
    private val segmentGap = ZenUtils.dpToPx(2f).toFloat()
    private val markerSize = Size(ZenUtils.dpToPx(5f), ZenUtils.dpToPx(5f))
    private val markerMargin = ZenUtils.dpToPx(5f)
    private val calendarSize = Size(ZenUtils.dpToPx(16f), ZenUtils.dpToPx(18f))
    private val labelTopMargin = ZenUtils.dpToPx(5f)
    /**
     * Taken off the content width before it is split into days, both for the marker positions and
     * for the residue dot spacing.
     */
    private val additionalMargin = ZenUtils.dpToPx(1f).toFloat()
    private val primaryColor = ContextCompat.getColor(context, R.color.text_primary)
    private val secondaryColor = ContextCompat.getColor(context, R.color.text_secondary)
    private val accentColor = ContextCompat.getColor(context, R.color.brand_red)
    /**
     * Used when the view is built without attributes; with attributes the styled value replaces
     * it, falling back to 0 (NONE) when dayIndicator is unset.
     */
    private var dayIndicatorMode = DayIndicatorMode.BOTH
    private var initialDraw = true

    /**
     * Holds ZenUtils.isLeftToRightLocale(); when true the bar starts at the left padding and grows
     * rightward, otherwise it starts at the right padding edge and grows leftward.
     */
    private val isRtl = ZenUtils.isLeftToRightLocale()
    /**
     * Lazy, so it is computed once, from width and padding at first access, which happens during
     * onDraw or the indicator helpers it calls.
     */
    private val startX: Float by lazy {
        if (isRtl) paddingLeft.toFloat() else (width - paddingRight).toFloat()
    }
    private val endX: Float by lazy {
        if (isRtl) (width - paddingRight).toFloat() else paddingLeft.toFloat()
    }
    /**
     * Sign applied to every horizontal offset: +1 moves right from startX and -1 moves left, so
     * the same arithmetic serves both layouts.
     */
    private var direction = when (isRtl) {
        false -> -1F
        true -> 1F
    }

    /**
     * Runs after the field initializers above it, so the attribute overrides the BOTH default
     * before onMeasure or onDraw reads it.
     */
    init {
        readAttributes(attrs)
    }

    private val linePaint = createPaint(primaryColor).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@BudgetRowBarChart.strokeWidth
    }
    private val accentPaint = createPaint(accentColor).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@BudgetRowBarChart.strokeWidth
    }
    /**
     * With a 1dp stroke, drawPoint in onDraw renders each residue dot at that width.
     */
    private val dotPaint = createPaint(primaryColor).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@BudgetRowBarChart.strokeWidth
    }
    /**
     * Filled and stroked with round joins, so the small triangle from drawSmallIndicator gets
     * softened corners.
     */
    private val markerPaint = createPaint(primaryColor).apply {
        style = Paint.Style.FILL_AND_STROKE
        strokeWidth = ZenUtils.dpToPx(0.8f).toFloat()
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    /**
     * The !! makes construction throw if the vector resource cannot be created; its bounds are
     * reset on every large-indicator draw.
     */
    private val calendarDrawable = VectorDrawableCompat.create(
        resources,
        R.drawable.ic_calendar_background,
        context.theme
    )!!
    /**
     * Centered alignment makes the x passed to drawText the middle of the day number, matching the
     * calendar icon's center. Assigning flags replaces all flags with anti-aliasing alone, and
     * dithering is then switched back on.
     */
    private val textPaint = Paint().apply {
        typeface = ZenUtils.loadTypeface("roboto_regular")
        textSize = ZenUtils.dpToPx(8f).toFloat()
        textAlign = Paint.Align.CENTER
        color = primaryColor
        flags = Paint.ANTI_ALIAS_FLAG
        isDither = true
        isAntiAlias = true
    }

    /**
     * Draws a downward-pointing triangle at the top padding, over the day boundary reached after
     * daysPassed days.
     */
    private fun drawSmallIndicator(
        canvas: Canvas,
        totalDays: Int,
        daysPassed: Int
    ) {
        // Width of one day. With 301px between the paddings, a 1px additional margin and 30 days,
        // each day is 10px, so daysPassed 12 puts the marker 120px from startX in the bar's
        // direction.
        val daySize = (width - paddingStart - paddingEnd - additionalMargin) / totalDays
        val x = startX + direction * daysPassed * daySize
        val y = paddingTop.toFloat()

        val trianglePath = Path()
        trianglePath.moveTo(x - markerSize.width / 2, y)
        trianglePath.lineTo(x + markerSize.width / 2, y)
        trianglePath.lineTo(x, y + markerSize.height)
        trianglePath.close()
        canvas.drawPath(trianglePath, markerPaint)
    }

    /**
     * Draws the calendar icon centered on the same day position as the small marker, with
     * currentDayNumber written on it.
     */
    private fun drawLargeIndicator(
        canvas: Canvas,
        currentDayNumber: Int,
        totalDays: Int,
        daysPassed: Int
    ) {
        val daySize = (width - paddingStart - paddingEnd - additionalMargin) / totalDays
        val x = startX + direction * daysPassed * daySize
        // Places the icon below the marker row, the marker margin, the label margin and one stroke
        // width, which matches the space onMeasure reserves.
        val y =
            paddingTop + markerMargin + markerSize.height + labelTopMargin + strokeWidth

        calendarDrawable.bounds = Rect(
            (x - calendarSize.width / 2).toInt(),
            y.toInt(),
            (x + calendarSize.width / 2).toInt(),
            (y + calendarSize.height).toInt()
        )
        calendarDrawable.draw(canvas)

        val dayNumberSrc = String.format("%d", currentDayNumber)
        // The text baseline sits 14dp below the icon's top, inside its 18dp height.
        canvas.drawText(dayNumberSrc, x, y + ZenUtils.dpToPx(14f), textPaint)
    }

    private fun createPaint(color: Int): Paint {
        return Paint().apply {
            isAntiAlias = true
            isDither = true
            this.color = color
        }
    }

    /**
     * Does nothing for a null set and keeps the current mode. The integer is used directly as an
     * enum ordinal, so a value outside 0 to 3 throws ArrayIndexOutOfBoundsException. The styled
     * array is recycled once the value is read.
     */
    fun readAttributes(attributeSet: AttributeSet?) {
        attributeSet ?: return
        val styledAttrs =
            context.obtainStyledAttributes(attributeSet, R.styleable.BudgetRowBarChart)
        dayIndicatorMode =
            DayIndicatorMode.values()[styledAttrs.getInt(R.styleable.BudgetRowBarChart_dayIndicator, 0)]
        styledAttrs.recycle()
    }

    /**
     * When drawCachedBitmap reports that it drew, that replaces the whole pass. Otherwise the
     * segments, dots and indicators are drawn in order, and buildCache runs at the end.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        data ?: return
        if (drawCachedBitmap(canvas)) {
            return
        }

        // Counts the positive parts, since signum gives 1, 0 or -1; this sets how many gaps come
        // out of the width. For spent 100, overspent 0 and residue 30 it is 2, so one segmentGap
        // is reserved.
        val segments =
            data!!.spent.signum() + data!!.overspent.signum() + data!!.residue.signum()
        val totalPadding =
            paddingStart + paddingEnd + segmentGap * (segments - 1)
        // Pixels shared by the parts after the paddings and gaps; for example, width 320, paddings
        // of 8 each and one 2px gap leave 302.
        val dataWidth = width - totalPadding

        var currentX = startX
        // With LARGE or BOTH the bar sits below the marker row so the calendar fits beneath it;
        // otherwise it is centred vertically.
        val y = if (dayIndicatorMode == DayIndicatorMode.BOTH ||
            dayIndicatorMode == DayIndicatorMode.LARGE
        ) {
            paddingTop.toFloat() + markerSize.height + markerMargin
        } else {
            height / 2.toFloat()
        }

        if (initialDraw) {
            initialDraw = false
        }
        // Each width is the part's share of total times dataWidth, truncated to whole pixels:
        // spent 100 of 150 over 300px gives 200. With all three parts zero the ratio is NaN, which
        // toInt turns into 0, so no line gets any length.
        var segmentSizePixels = (data!!.spentValue / data!!.total * dataWidth).toInt()
        canvas.drawLine(
            currentX,
            y,
            currentX + direction * segmentSizePixels,
            y,
            linePaint
        )
        // The cursor moves past the segment and one gap only when the segment has pixels, so an
        // empty part adds neither length nor gap.
        currentX += if (segmentSizePixels > 0) direction * (segmentSizePixels + segmentGap) else 0f
        segmentSizePixels =
            (data!!.overspentValue / data!!.total * dataWidth).toInt()
        canvas.drawLine(
            currentX,
            y,
            currentX + direction * segmentSizePixels,
            y,
            accentPaint
        )
        currentX += if (segmentSizePixels > 0) direction * (segmentSizePixels + segmentGap) else 0f
        // Residue is drawn as dots on the per-day grid rather than as a line, so the dots fall on
        // day boundaries even though the other segments are sized by value.
        if (data!!.residue.signum() > 0) {
            val offset =
                (width.toFloat() - paddingStart - paddingEnd - additionalMargin) /
                    data!!.totalDays
            var dotX = startX
            // Skips grid points behind the cursor, leaving dotX on the first day boundary at or
            // beyond the end of the last drawn segment.
            while (direction * dotX < direction * currentX) {
                dotX += direction * offset
            }
            // Draws one dot per day boundary, up to and including endX; multiplying by direction
            // makes both comparisons work for either layout.
            while (direction * dotX <= direction * endX) {
                canvas.drawPoint(dotX, y, dotPaint)
                dotX += direction * offset
            }
        }

        // Both indicators need daysPassed. SMALL and BOTH draw the triangle; LARGE and BOTH draw
        // the calendar, which also needs currentDayNumber.
        if (dayIndicatorMode != DayIndicatorMode.NONE &&
            data!!.daysPassed != null
        ) {
            if (dayIndicatorMode == DayIndicatorMode.SMALL || dayIndicatorMode == DayIndicatorMode.BOTH) {
                drawSmallIndicator(canvas, data!!.totalDays, data!!.daysPassed!!)
            }

            val dayNumber = data!!.currentDayNumber

            if (dayNumber != null &&
                (dayIndicatorMode == DayIndicatorMode.LARGE || dayIndicatorMode == DayIndicatorMode.BOTH)
            ) {
                drawLargeIndicator(
                    canvas,
                    dayNumber,
                    data!!.totalDays,
                    data!!.daysPassed!!
                )
            }
        }
        // Stores what was just drawn, so later passes can repaint it until setData invalidates the
        // cache.
        buildCache()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is the bar stroke and marker margin, plus the marker and calendar heights
        // when the mode shows a day indicator (onDraw puts LARGE's calendar below the marker's
        // place), plus the label margin.
        var measuredHeightWithPadding =
            (strokeWidth + markerMargin)
        // At density 1, NONE gives 1 + 5 + 5 = 11px; any other mode adds the 5px marker and the
        // 18px calendar for 34px, before vertical padding. The width is taken straight from the
        // spec.
        measuredHeightWithPadding += if (dayIndicatorMode != DayIndicatorMode.NONE) markerSize.height else 0
        measuredHeightWithPadding += labelTopMargin
        measuredHeightWithPadding += if (dayIndicatorMode != DayIndicatorMode.NONE) calendarSize.height else 0
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            measuredHeightWithPadding.toInt() + paddingTop + paddingBottom
        )
    }

    /**
     * Clearing the cache before invalidate keeps onDraw from repainting the previous data's
     * bitmap.
     */
    fun setData(data: Data) {
        this.data = data
        invalidateCache()
        invalidate()
    }
}
