/*
 * Animates the suggestion container of the given form fragment and scrolls its root view, or jumps
 * straight to the end state when not animated. When the container is to become visible, it
 * measures where the payee input sits inside the scroll view. Otherwise it passes a zeroed
 * two-element location. The scroll animation and the end listener both receive this runnable, the
 * scroll view and that location. Both run for 250 ms with the form's shared interpolator.
 */
package ru.dalretra.android.holders.form.transaction;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.widget.YScrollView;

class ScrollFadeRunnable implements Runnable {

    final PayedTransactionFormFragment fragment;
    final boolean visible;
    final boolean animated;

    ScrollFadeRunnable(PayedTransactionFormFragment fragment, boolean visible, boolean animated) {
        this.fragment = fragment;
        this.visible = visible;
        this.animated = animated;
    }

    @Override
    public void run() {
        final YScrollView scrollView = (YScrollView) fragment.view;
        // Only the shown case needs a real target; hiding uses {0, 0}.
        final int[] payeeLocation = visible ? ZenUtils.getRelativeLocation(null, fragment.payeeInput, scrollView) : new int[2];
        Animation.AnimationListener fadeAnimationListener = new ScrollAnimationListener(this, scrollView, payeeLocation);
        if (animated) {
            fragment.showSuggestions();
            // The alpha runs from 0 to 1 when showing and from 1 to 0 when hiding.
            final AlphaAnimation alphaAnimation = new AlphaAnimation(visible ? 0 : 1, visible ? 1 : 0);
            alphaAnimation.setDuration(250);
            alphaAnimation.setInterpolator(TransactionFormFragment.ANIMATION_INTERPOLATOR);
            // The container stays visible while the fade runs, so a hide animation can be seen;
            // the end handler applies the final state.
            fragment.suggestContainer.setVisibility(View.VISIBLE);
            fragment.suggestContainer.startAnimation(alphaAnimation);

            ScrollAnimation scrollAnimation = new ScrollAnimation(this, scrollView, payeeLocation);
            scrollAnimation.setDuration(250);
            scrollAnimation.setInterpolator(TransactionFormFragment.ANIMATION_INTERPOLATOR);
            // Only the scroll animation carries the end listener, so the final state is applied
            // when the scroll finishes, not when the fade does.
            scrollAnimation.setAnimationListener(fadeAnimationListener);
            scrollView.startAnimation(scrollAnimation);
        } else {
            // With no animation the end handler is called directly with a null animation, so it
            // must not depend on that argument.
            fadeAnimationListener.onAnimationEnd(null);
        }
    }
}
