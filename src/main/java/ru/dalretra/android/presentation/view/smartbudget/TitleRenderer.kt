/*
 * Draws a money amount centred on a point of a canvas, with an optional smaller label line below
 * it. draw first shrinks the amount's text size in 1 dp steps until the formatted text fits
 * maxWidth, then places both lines around the centre. Left-to-right locales get a spanned amount
 * whose main and less significant parts use different sizes and colours. Right-to-left locales get
 * plain text with a direction mark.
 */
package ru.dalretra.android.presentation.view.smartbudget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import androidx.core.content.ContextCompat
import app.ui.graphics.LetterDrawable
import app.ui.graphics.formatSpannedAmount
import amount.Amount
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.SignDisplay

class TitleRenderer(context: Context, private val maxWidth: Float) {

    /**
     * Lazy so that primaryColor, declared further down, is already set when the paint is built; an
     * eager initializer here would read its default of 0.
     */
    private val valuePaint: Paint by lazy {
        Paint().apply {
            typeface = ZenUtils.loadTypeface("roboto_regular")
            textSize = ZenUtils.dpToPx(28f).toFloat()
            textAlign = Paint.Align.CENTER
            color = primaryColor
            flags = Paint.ANTI_ALIAS_FLAG
            isDither = true
            isAntiAlias = true
        }
    }

    private val totalPaint: Paint by lazy {
        Paint().apply {
            typeface = ZenUtils.loadTypeface("roboto_regular")
            textSize = ZenUtils.dpToPx(14f).toFloat()
            textAlign = Paint.Align.CENTER
            color = secondaryColor
            flags = Paint.ANTI_ALIAS_FLAG
            isDither = true
            isAntiAlias = true
        }
    }

    fun draw(
        value: Amount<*>, label: String?, dstCenter: PointF, canvas: Canvas, textColor: Int? = null
    ) {
        // The shrink loop changes the shared valuePaint, so a smaller size found for one amount
        // stays for later calls and the text is never enlarged again.
        val step = ZenUtils.dpToPx(1f).toFloat()
        while (valuePaint.measureText(
                value.format(
                    locale = ZenUtils.getPlatformLocale()
                )
            ) > maxWidth
        ) {
            valuePaint.textSize = valuePaint.textSize - step
        }

        // Block height is spacing, plus lineGap when a label is drawn. At 1 px per dp with a label
        // and centre y 200: height 58, top 171, bottom 229, value baseline 171+28=199, label
        // baseline 229-18+14=225.
        val startY = (spacing + if (label != null) lineGap else 0f)
        val dstY = dstCenter.y - (startY) / 2
        val bottomY = dstY + startY

        val valueY = (dstY) + valuePaint.textSize
        drawValue(value, PointF(dstCenter.x, valueY), canvas)

        if (label != null) {
            val subValueY = bottomY - lineGap + totalPaint.textSize
            drawLabel(label, PointF(dstCenter.x, subValueY), canvas, textColor)
        }
    }

    private val primaryColor = ContextCompat.getColor(context, R.color.text_primary)
    private val secondaryColor = ContextCompat.getColor(context, R.color.text_secondary)
    private val spacing = ZenUtils.dpToPx(40f).toFloat()
    private val subtitleTextSize = ZenUtils.dpToPx(20f)
    private val lineGap = ZenUtils.dpToPx(18f).toFloat()

    /**
     * Only the left-to-right branch uses createFormattedValue's spans; the other branch draws the
     * whole formatted amount in valuePaint.
     */
    private fun drawValue(value: Amount<*>, dstCenter: PointF, canvas: Canvas): Unit = if (ZenUtils.isLeftToRightLocale()) {
        LetterDrawable.drawSpannable(
            createFormattedValue(value),
            canvas,
            valuePaint,
            dstCenter
        )
    } else {
        // The right-to-left mark keeps the amount in right-to-left order
        canvas.drawText("\u200F" + value.format(locale = ZenUtils.getPlatformLocale()), dstCenter.x, dstCenter.y, valuePaint)
    }

    /**
     * No sign is ever shown. The main part follows the value paint's current, possibly shrunk,
     * size, while the less significant part stays at 20 dp in the secondary colour.
     */
    private fun createFormattedValue(value: Amount<*>): SpannableString = value.formatSpannedAmount(
        balance = Decimal.ZERO,
        sign = SignDisplay.NEVER,
        mainPartSpans = listOf(
            TextAppearanceSpan(
                "sans-serif",
                Typeface.NORMAL,
                valuePaint.textSize.toInt(),
                ColorStateList.valueOf(primaryColor),
                ColorStateList.valueOf(primaryColor)
            )
        ),
        insignificantPartSpans = listOf(
            TextAppearanceSpan(
                "sans-serif-medium",
                Typeface.NORMAL,
                subtitleTextSize,
                ColorStateList.valueOf(secondaryColor),
                ColorStateList.valueOf(secondaryColor)
            )
        )
    )

    /**
     * Sets totalPaint's colour on every call, either to textColor or back to the secondary colour,
     * so a custom colour from one call does not carry into the next.
     */
    fun drawLabel(label: String, dstCenter: PointF, canvas: Canvas, textColor: Int?) {
        val color = textColor ?: secondaryColor
        canvas.drawText(label, dstCenter.x, dstCenter.y, totalPaint.apply { this.color = color })
    }
}
