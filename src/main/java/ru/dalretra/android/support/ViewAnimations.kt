/*
 * Animates views in several ways: collapse and expand resize a view's layout height frame by frame
 * through Animation subclasses, crossFade and scaleCrossFade swap two views with ObjectAnimators,
 * and hideMenu and showMenu slide and fade a FloatingActionsMenu. Collapse reads the view's last
 * measured height, while expand measures the view itself first. crossFade returns its AnimatorSet
 * without starting it, so the caller must call start(). scaleCrossFade runs its two animators in
 * sequence, starting the second from the first one's end callback.
 */
package ru.dalretra.android.support

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.Transformation
import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu

object ViewAnimations {

    fun collapse(v: View, duration: Long? = null) {
        // The start height is the last measured one; with no duration, 300 px at density 2.0 gives
        // 150 ms.
        val initialHeight = v.measuredHeight
        val anim = CollapseAnimation(v, initialHeight)
        if (duration != null) {
            anim.duration = duration
        } else {
            // 1dp/ms
            anim.duration = (initialHeight / v.context.resources.displayMetrics.density).toLong()
        }
        v.startAnimation(anim)
    }

    fun expand(v: View, duration: Long? = null) {
        // Measuring at the parent's width with an unspecified height takes the desired height; the
        // result becomes the animation's end height.
        val widthSpec = (v.parent as? View)?.let {
            View.MeasureSpec.makeMeasureSpec(it.width, View.MeasureSpec.EXACTLY)
        } ?: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        v.measure(widthSpec,
                  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val targetHeight = v.measuredHeight

        // Start from a non-zero height before expanding
        v.layoutParams.height = 1
        v.visibility = View.VISIBLE
        val a = ExpandAnimation(v, targetHeight)
        if (duration != null) {
            a.duration = duration
        } else {
            // 1dp/ms
            a.duration = (targetHeight / v.context.resources.displayMetrics.density).toLong()
        }
        v.startAnimation(a)
    }

    fun crossFade(hide: View, appear: View, duration: Long? = null): AnimatorSet {
        // Clearing drops any Animation still attached to each view, such as a collapse or expand,
        // so it cannot run alongside the alpha animators.
        hide.clearAnimation()
        val fadeOut = ObjectAnimator.ofFloat(hide, View.ALPHA, 1f, 0f)
        // When the fade-out ends, hide becomes GONE and stops taking layout space.
        fadeOut.addListener(HideOnEndListener(hide))
        appear.clearAnimation()
        // appear must be VISIBLE for the fade-in to show; its alpha is set to 0 when the set
        // starts.
        appear.visibility = View.VISIBLE
        val fadeIn = ObjectAnimator.ofFloat(appear, View.ALPHA, 0f, 1f)

        val set = AnimatorSet()
        set.playTogether(fadeOut, fadeIn)
        // Both animators share this duration, 300 ms when none is given.
        set.duration = duration ?: 300
        return set
    }

    @JvmStatic
    fun scaleCrossFade(fromView: View, toView: View, duration: Long?, fromEnd: (() -> Unit)?, toEnd: (() -> Unit)?) {
        // fromView shrinks horizontally to nothing, then toView grows from nothing; they run one
        // after the other, not together.
        val a1 = ObjectAnimator.ofFloat(fromView, View.SCALE_X, 1f, 0f)
        val a2 = ObjectAnimator.ofFloat(toView, View.SCALE_X, 0f, 1f)
        a1.interpolator = DecelerateInterpolator()
        a2.interpolator = AccelerateDecelerateInterpolator()
        a1.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // fromEnd runs before a2 starts, so whatever it changes is in place when toView
                // begins scaling.
                fromEnd?.invoke()
                a2.start()
            }
        })

        a2.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                toEnd?.invoke()
            }
        })

        // With a null duration each animator keeps its default length.
        if (duration != null) {
            a1.duration = duration
            a2.duration = duration
        }

        a1.start()
    }

    @JvmStatic
    fun hideMenu(fab: FloatingActionsMenu, duration: Long?) {
        // The menu is shifted down by one twentieth of the height of its add button (the last
        // child, which the menu brings to the front) while fading out.
        val translationTo = fab.getChildAt(fab.childCount - 1).measuredHeight / 20f
        // A null duration still animates with the default length; only an explicit 0 applies the
        // end state at once.
        if (duration == null || duration != 0L) {
            animateMenu(fab, translationTo, 0f, duration)
        } else {
            fab.translationY = translationTo
            fab.alpha = 0f
        }
    }

    @JvmStatic
    fun showMenu(fab: FloatingActionsMenu, duration: Long?) {
        if (duration == null || duration != 0L) {
            animateMenu(fab, 0f, 1f, duration)
        } else {
            fab.translationY = 0f
            fab.alpha = 1f
        }
    }

    private fun animateMenu(menu: FloatingActionsMenu, translationTo: Float, alphaTo: Float, duration: Long?) {
        // Start values are read from the menu's current translation and alpha, so a call made
        // mid-animation begins where the menu is.
        val a1 = ObjectAnimator.ofFloat(menu, View.TRANSLATION_Y, menu.translationY, translationTo)
        val a2 = ObjectAnimator.ofFloat(menu, View.ALPHA, menu.alpha, alphaTo)

        val set = AnimatorSet()
        set.playTogether(a1, a2)
        duration?.let {
            set.duration = it
        }
        set.start()
    }

    /**
     * Grows the layout height linearly with interpolated time; a 200 px target at 0.25 gives 50
     * px.
     */
    private class ExpandAnimation(private val view: View, private val measuredHeight: Int) : Animation() {

        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // On the last frame the height becomes WRAP_CONTENT, so later content changes resize
            // the view instead of keeping a fixed pixel height.
            view.layoutParams.height = if (interpolatedTime == 1f) {
                ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                (measuredHeight * interpolatedTime).toInt()
            }
            view.requestLayout()
        }

        /**
         * Tells the framework this animation changes layout bounds, not only drawing.
         */
        override fun willChangeBounds(): Boolean {
            return true
        }
    }


    /**
     * Shrinks the height toward 0; 200 px at 0.25 gives 200 − 50 = 150 px.
     */
    private class CollapseAnimation(private val view: View, private val measuredHeight: Int) : Animation() {

        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // The final frame sets GONE instead of height 0, leaving layoutParams.height at its
            // last value; expand later resets it to 1.
            if (interpolatedTime == 1f) {
                view.visibility = View.GONE
            } else {
                view.layoutParams.height = measuredHeight - (measuredHeight * interpolatedTime).toInt()
                view.requestLayout()
            }
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }

    /**
     * Used by crossFade; onAnimationEnd also follows a cancel, so a cancelled fade-out still
     * leaves the view GONE.
     */
    private class HideOnEndListener(private val view: View) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            view.visibility = View.GONE
        }
    }
}
