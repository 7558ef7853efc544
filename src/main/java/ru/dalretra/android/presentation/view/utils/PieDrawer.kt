/*
 * Drives a PieView's drawing and an eased grow-in animation for it. On construction it sets both
 * pie angles to 2π and registers itself as the view's draw delegate, and draw() forwards the
 * current progress to the subclass's drawPie. startAnimation runs a runnable that recomputes
 * progress from elapsed time and calls setProgress, which notifies the subclass and invalidates
 * the view. The runnable reposts itself on the main handler every 16 ms until progress reaches 1.
 */
package ru.dalretra.android.presentation.view.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.PointF
import androidx.core.content.ContextCompat
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.pow
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.support.DateHelper
import ru.dalretra.android.widget.PieView

abstract class PieDrawer(protected val pieView: PieView) : PieView.DrawDelegate {

    /**
     * Property initializers run after the constructor property pieView is stored, so
     * getViewContext() already works here.
     */
    private val backgroundColor: Int = ContextCompat.getColor(getViewContext(), R.color.background_elements)
    protected val textColor: Int = ContextCompat.getColor(getViewContext(), R.color.text_primary)
    protected val secondaryColor: Int = ContextCompat.getColor(getViewContext(), R.color.text_secondary)
    private var progress = 1f

    init {
        pieView.setEndAngle(2 * PI)
        pieView.setStartAngle(2 * PI)
        pieView.setDrawDelegate(this)
    }

    override fun draw(canvas: Canvas, center: PointF, radius: Float) {
        drawPie(canvas, center, radius, progress)
    }

    abstract fun drawPie(canvas: Canvas, center: PointF, radius: Float, percent: Float)
    fun setProgress(progress: Float) {
        this.progress = progress
        onProgressChanged(progress)
        pieView.invalidate()
    }

    abstract fun onProgressChanged(progress: Float)
    protected open fun getDuration(): Long {
        return 750
    }

    protected fun getBackgroundColor(): Int {
        return backgroundColor
    }

    protected fun getViewContext(): Context {
        return pieView.context
    }

    private inner class PieAnimationRunner(private val startTime: Long, private val duration: Long) : Runnable {
        override fun run() {
            var proportion = min((DateHelper.nowMillis() - startTime) / duration.toFloat(), 1f)
            // Cubic ease-out p = (t−1)³ + 1: t = 0.5 gives 0.875, and t = 1 gives exactly 1, which
            // stops the reposting.
            val p = (proportion - 1).toDouble().pow(3.0).toFloat()
            proportion = p + 1
            setProgress(proportion)
            if (proportion < 1)
                DalreTra.getMainHandler().postDelayed(this, 16)
        }

    }

    fun startAnimation(visible: Boolean = true, duration: Long = getDuration()) {
        // visible=false or a zero or negative duration skips the animation and jumps straight to
        // full progress.
        if (visible && duration > 0) {
            PieAnimationRunner(DateHelper.nowMillis(), duration).run()
        } else {
            setProgress(1f)
        }
    }

}
