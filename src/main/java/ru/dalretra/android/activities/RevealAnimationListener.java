package ru.dalretra.android.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Ends the closing reveal of a screen shown with MainActivity.showFragmentWithTransition: the
 * container is hidden and the screen taken off the back stack.
 */
class RevealAnimationListener extends AnimatorListenerAdapter {
    private final MainActivity activity;
    private final View target;

    RevealAnimationListener(MainActivity activity, View target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        target.setVisibility(View.INVISIBLE);
        activity.getSupportFragmentManager().popBackStack();
    }
}
