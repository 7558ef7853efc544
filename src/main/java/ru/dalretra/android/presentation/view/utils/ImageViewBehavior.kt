/*
 * Shrinks and slides an ImageView toward a target size and position as an AppBarLayout moves. The
 * target x, y and size come from styled attributes in init. The first call to h captures the
 * view's starting size, position and padding and the app bar height. Every call then interpolates
 * linearly between the start and target states, by how far the bar's bottom edge has moved toward
 * minTop. e accepts only AppBarLayout dependencies, and h applies the size, padding, position and
 * elevation.
 */
package ru.dalretra.android.presentation.view.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import kotlin.math.max
import kotlin.math.min

class ImageViewBehavior(context: Context, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<ImageView>() {

    private var initialized:Boolean = false
    private var initialHeight:Int = 0
    private var initialY:Int = 0
    private var initialX:Int = 0
    private var scrollRange:Float = 0f
    private var sizeDelta:Float = 0f
    private var xDelta:Float = 0f
    private var yDelta:Float = 0f

    private var finalX:Float=0f
    private var finalY:Float=0f
    private var finalSize:Float=0f
    private var parentHeight:Int=0
    /**
     * The lowest the bar's bottom edge is allowed to reach in this calculation, 56dp converted to
     * pixels; scrollRange is measured down to it.
     */
    private var minTop:Float = ZenUtils.dpToPx(56f)
    private var initialPadding:Int=0

    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.CoordinatorLayoutCollapsingBehavior)
            finalX=a.getDimension(R.styleable.CoordinatorLayoutCollapsingBehavior_finalXPosition,0f)
            finalY=a.getDimension(R.styleable.CoordinatorLayoutCollapsingBehavior_finalYPosition,0f)
            finalSize=a.getDimension(R.styleable.CoordinatorLayoutCollapsingBehavior_finalSize,0f)

            a.recycle()
        }

    }
    /**
     * Captures state only once, so later changes to the view or bar size are not picked up and all
     * deltas stay tied to the first measured state.
     */
    private fun captureInitialState(imageView: ImageView, dependency: View){

        if (!initialized){
            initialHeight = imageView.height
            initialX = imageView.x.toInt()
            initialY = imageView.y.toInt()
            parentHeight = dependency.height
            initialPadding = imageView.paddingTop
            scrollRange = parentHeight - minTop
            sizeDelta = initialHeight - finalSize
            xDelta = initialX - finalX
            yDelta = initialY - finalY
            initialized=true
        }
    }

    /**
     * Returns true only for an AppBarLayout; h casts the dependency to AppBarLayout and relies on
     * this check.
     */
    override fun e(parent: CoordinatorLayout, child: ImageView, dependency: View): Boolean {
        return dependency is AppBarLayout
    }

    override fun h(
        parent: CoordinatorLayout,
        child: ImageView,
        dependency: View
    ): Boolean {

        captureInitialState(child,dependency)

        // The bar's bottom edge, clamped at minTop. Example: parentHeight 300, minTop 168,
        // dependency.y -60 gives 240, so additionalOffset is 60.
        val scrollOffset=max(dependency.y+parentHeight, minTop)
        val additionalOffset =parentHeight - scrollOffset

        // Percentage of the range travelled: 60 * 100 / 132 ≈ 45.45. It reaches exactly 100 once
        // the bottom edge is clamped at minTop.
        val dependencyPercentage = (additionalOffset * 100) / scrollRange
        // Example: with initialHeight 148 and finalSize 48, sizeDelta is 100, so 45.45 px is
        // removed and newSize truncates to 102.
        val sizePercentage = (sizeDelta * dependencyPercentage) / 100
        val newSize=initialHeight.toFloat()-sizePercentage.toFloat()

        val lp = (child.layoutParams as CoordinatorLayout.LayoutParams).apply {
            width = newSize.toInt()
            height = newSize.toInt()
        }
        // While the view shrinks, each padding side loses half the size reduction, capped at
        // initialPadding so the padding never goes below zero.
        val paddingPercentage=min(initialPadding,(sizePercentage/2).toInt())
        child.setPaddingRelative(
            initialPadding-paddingPercentage,
            initialPadding-paddingPercentage,
            initialPadding-paddingPercentage,
            initialPadding-paddingPercentage)
        child.setLayoutParams(lp)

        // x and y move from the captured start toward finalX and finalY by the same percentage as
        // the size.
        val xPercentage = (xDelta*dependencyPercentage)/100
        val yPercentage = (yDelta*dependencyPercentage)/100

        child.x=initialX.toFloat()-xPercentage.toFloat()
        child.y=initialY.toFloat()-yPercentage.toFloat()
        // When the dependency's l() check passes, elevation is 4dp only at exactly 100 percent and
        // 0 at every other value.
        if ((dependency as AppBarLayout).l()){
            if (dependencyPercentage==100f)
            {
                child.elevation= ZenUtils.dpToPx(4f)
            }
            else
            {
                child.elevation= ZenUtils.dpToPx(0f)
            }
        }

        return true
    }

}
