/*
 * Scales and moves a TextView between an expanded and a collapsed position according to how far an
 * AppBarLayout has moved. The first h() call with non-empty text records the start size, the start
 * position and the bar height in captureStartState. Each call converts the bar's offset into a
 * 0–100 proportion, sets the text size directly and queues a one-shot LayoutListener that moves
 * the view. The final position and size come from XML attributes and default to 0.
 */
package ru.dalretra.android.presentation.view.utils

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils

class TextViewBehavior @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    CoordinatorLayout.c<TextView>() {
    private var startX = 0
    private var startY = 0
    private var textSize = 0f
    private var height = 0
    private val flatElevation = ZenUtils.dpToPx(0f)
    private var laidOut = false
    private var scrollRange = 0f
    private var textSizeDelta = 0f
    private var deltaX = 0f
    private var deltaY = 0f
    /**
     * Collapsed bar height: once the bar's visible height shrinks to this, the proportion reaches
     * 100.
     */
    private var collapsedTop = ZenUtils.dpToPx(56f)
    private var finalX = 0f
    private var finalY = 0f
    private var finalTextSize = 0f
    private var maxWidth = 0
    private val raisedElevation = ZenUtils.dpToPx(4f)
    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CoordinatorLayoutCollapsingBehavior)
            finalX = typedArray.getDimension(R.styleable.CoordinatorLayoutCollapsingBehavior_finalXPosition, 0f)
            finalY = typedArray.getDimension(R.styleable.CoordinatorLayoutCollapsingBehavior_finalYPosition, 0f)
            finalTextSize = typedArray.getDimension(R.styleable.CoordinatorLayoutCollapsingBehavior_finalSize, 0f)
            typedArray.recycle()
        }
    }

    private fun captureStartState(child: TextView, dependency: View) {
        // Start values are captured once; empty text defers the capture, so h() returns false
        // until text appears.
        if (laidOut) return

        if (child.text.isEmpty()) return

        textSize = child.textSize
        startX = child.x.toInt()
        startY = child.y.toInt()
        height = dependency.height

        val maxWidthView = dependency.findViewById<View>(R.id.spaceTitle)
        if (maxWidthView != null) maxWidth = maxWidthView.measuredWidth

        // For example, a 200 px bar with collapsedTop at 56 px (density 1) gives scrollRange 144
        // px.
        scrollRange = (height - collapsedTop).toFloat()
        textSizeDelta = textSize - finalTextSize
        deltaX = (startX - finalX)
        deltaY = (startY - finalY)
        laidOut = true
    }

    override fun e(
        parent: CoordinatorLayout,
        child: TextView,
        dependency: View
    ): Boolean {
        return dependency is AppBarLayout
    }

    override fun h(
        parent: CoordinatorLayout, child: TextView, dependency: View
    ): Boolean {
        captureStartState(child, dependency)
        if (!laidOut) return false


        // With height 200 and dependency.y −72, finalHeight is 128, scrolledOver is 72 and, with
        // scrollRange 144, the proportion is 50.
        var finalHeight = height + dependency.y
        //finalHeight cannot be below collapsedTop
        if (finalHeight < collapsedTop) {
            finalHeight = collapsedTop.toFloat()
        }
        val scrolledOver = height - finalHeight
        val proportion = scrolledOver * 100 / scrollRange

        val textSizeChange = proportion * textSizeDelta / 100
        child.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - textSizeChange)
        // Position is set from the next global layout callback, after the size change is laid out;
        // each listener removes itself after one run, so one is added per call.
        child.viewTreeObserver.addOnGlobalLayoutListener(
            LayoutListener(
                proportion,
                this,
                child
            )
        )

        val appBarLayout = dependency as AppBarLayout
        if (appBarLayout.l()) {
            // Raised elevation applies only at exactly 100, which the clamp to collapsedTop makes
            // reachable.
            if (proportion == 100f) {
                // Set the raised text elevation when collapsed
                child.elevation = raisedElevation
            } else {
                // Otherwise set the flat text elevation
                child.elevation = flatElevation
            }
        }

        return true
    }

    class LayoutListener(
        private val progress: Float,
        private val behavior: TextViewBehavior,
        private val view: TextView
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // With progress 50 and deltaX 40, the view sits 20 px left of startX; progress 100
            // lands exactly on finalX and finalY.
            val translationX = (progress * behavior.deltaX) / 100
            val translationY = (progress * behavior.deltaY) / 100
            view.x = (behavior.startX - translationX)
            view.y = (behavior.startY - translationY)
            if (behavior.maxWidth > 0) {
                // Above collapsedTop the text is limited to the measured width of spaceTitle;
                // lower down it may use any width.
                if(view.y < behavior.collapsedTop){
                    view.maxWidth = behavior.maxWidth
                }else{
                    view.maxWidth = Int.MAX_VALUE
                }
            }
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }
}
