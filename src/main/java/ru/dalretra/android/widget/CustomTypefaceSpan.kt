/*
 * Draws and measures spanned text in the given Typeface instead of the sans-serif family passed to
 * the base class. Bold or italic that the paint already had, but the new typeface lacks, is
 * simulated with fake bold or a -0.25 skew.
 */
package ru.dalretra.android.widget

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(private val tf: Typeface) : TypefaceSpan("sans-serif") {
    private fun applyTypeface(paint: Paint, typeface: Typeface) {
        val oldStyle = paint.typeface?.style ?: 0
        // These are the bits set in the old style and clear in the new one: an old BOLD_ITALIC (3)
        // and a new ITALIC (2) give 1, so only bold is faked.
        val fakeStyle = oldStyle and typeface.style.inv()
        if (fakeStyle and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }
        if (fakeStyle and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }
        paint.typeface = typeface
    }

    override fun updateDrawState(ds: TextPaint) {
        applyTypeface(ds, tf)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyTypeface(paint, tf)
    }
}
