/*
 * Paints a CacheableView and fades its drawing in over time. The constructor installs itself as
 * the view's painter, and paint() passes the current alpha to drawFrame. startAlphaAnimation runs
 * a runnable that maps elapsed time through an accelerating curve to alpha and passes the result
 * to setProgress. The runnable reposts itself on the main handler every 10 ms until the elapsed
 * fraction reaches 1.
 */
package ru.dalretra.android.presentation.view.utils

import android.content.Context
import android.graphics.Canvas
import android.view.animation.AccelerateInterpolator
import androidx.core.content.ContextCompat
import kotlin.math.min
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.support.DateHelper
import ru.dalretra.android.widget.CacheableView

abstract class ViewDrawDelegate(private val view: CacheableView) : CacheableView.CanvasPainter {
    protected val viewContext: Context = view.context
    protected val backgroundColor: Int = ContextCompat.getColor(viewContext, R.color.background_elements)
    private val primaryTextColor: Int = ContextCompat.getColor(viewContext, R.color.text_primary)
    private val secondaryTextColor: Int = ContextCompat.getColor(viewContext, R.color.text_secondary)
    private val duration: Long = 750
    private val interpolator: AccelerateInterpolator = AccelerateInterpolator()
    private var alpha = 1f

    init {
        view.painter = this
    }

    override fun paint(canvas: Canvas) {
        drawFrame(canvas, alpha)
    }

    open fun drawFrame(canvas: Canvas, alpha: Float) {}
    abstract fun setProgress(progress: Float)
    protected abstract fun getDuration(): Long
    fun startAlphaAnimation(visible: Boolean = true, duration: Long = getDuration()) {
        // visible=false or a non-positive duration calls setProgress(1f) and leaves alpha
        // unchanged.
        if (visible && duration > 0) {
            WidgetAnimationRunner(DateHelper.nowMillis(), duration).run()
        } else {
            setProgress(1f)
        }
    }

    private inner class WidgetAnimationRunner(
        private val startTime: Long,
        private val duration: Long
    ) : Runnable {
        override fun run() {
            val proportion = (DateHelper.nowMillis() - startTime) / duration.toFloat()
            // AccelerateInterpolator with its default factor gives t², so halfway yields alpha
            // 0.25; min caps the value once elapsed time passes the duration.
            alpha = min(interpolator.getInterpolation(proportion), 1f)
            setProgress(alpha)
            if (proportion < 1) {
                DalreTra.getMainHandler().postDelayed(this, 10)
            }
        }
    }

}
