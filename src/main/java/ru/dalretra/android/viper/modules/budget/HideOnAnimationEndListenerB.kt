/*
 * Once the watched animation ends, calls the base handler and then makes the view GONE so it takes
 * no layout space.
 */
package ru.dalretra.android.viper.modules.budget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class HideOnAnimationEndListenerB(val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        view.visibility = View.GONE
    }
}
