/*
 * Builds a fresh Paint with the given typeface, text size, alignment and color; other settings
 * keep Paint defaults.
 */
package app.ui.graphics

import android.graphics.Paint
import android.graphics.Typeface

object PaintUtils {
    fun createPaint(paint: Paint, typeface: Typeface, textSize: Float, align: Paint.Align, color: Int): Paint {
        return Paint().apply {
            this.typeface = typeface
            this.textSize = textSize
            textAlign = align
            this.color = color
        }
    }
}
