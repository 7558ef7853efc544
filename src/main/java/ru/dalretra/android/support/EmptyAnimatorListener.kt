/*
 * Supplies no-op cancel, repeat and start callbacks, so subclasses implement only onAnimationEnd.
 */
package ru.dalretra.android.support

import android.animation.Animator

abstract class EmptyAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {}
}
