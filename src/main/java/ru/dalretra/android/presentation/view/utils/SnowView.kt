/*
 * A view that draws a fixed array of Sparkle objects and redraws itself about every 30 ms. The
 * array is rebuilt whenever the size changes, with all flakes sharing one white, semi-transparent
 * stroke paint. Each onDraw draws every flake and then posts a delayed invalidate, which keeps the
 * drawing loop running.
 */
package ru.dalretra.android.presentation.view.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class SnowView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * lateinit: onDraw assumes onSizeChanged has already created the array.
     */
    private lateinit var snowflakes: Array<Sparkle>
    private val redrawTask: Runnable = Runnable {
        invalidate()
    }

    companion object {
        private const val maxVisibleFlakes: Int = 50
    }

    private fun createSnowflakes(width: Int, height: Int) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            // 200 out of 255, so flakes are slightly transparent.
            alpha = 200
            style = Paint.Style.STROKE
        }
        val snowFlakes = Array(maxVisibleFlakes) {
            Sparkle.create(width, height, paint)
        }
        snowflakes = snowFlakes
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        snowflakes.forEach { flake ->
            flake.draw(canvas)
        }
        // Every draw schedules the next invalidate, so the view keeps repainting roughly every 30
        // ms.
        handler.postDelayed(redrawTask, 30)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The array is rebuilt only when a dimension actually changes, and the new size is passed
        // to each flake.
        if (w != oldw || h != oldh) {
            createSnowflakes(w, h)
        }
    }
}
