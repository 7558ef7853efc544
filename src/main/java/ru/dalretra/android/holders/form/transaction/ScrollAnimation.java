/*
 * Animates a YScrollView's vertical scroll from its position when the animation was built to
 * positions[1]; only index 1 of positions is read.
 */
package ru.dalretra.android.holders.form.transaction;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import ru.dalretra.android.widget.YScrollView;

class ScrollAnimation extends Animation {

    final ScrollFadeRunnable fadeRunnable;
    final YScrollView scrollView;
    final int[] positions;
    private final int startY;

    ScrollAnimation(ScrollFadeRunnable fadeRunnable, YScrollView scrollView, int[] positions) {
        this.fadeRunnable = fadeRunnable;
        this.scrollView = scrollView;
        this.positions = positions;
        this.startY = this.scrollView.getScrollY();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear path, for example a start of 100, a target of 500 and a time of 0.25 give 200.
        int y = (int) (this.startY + interpolatedTime * (this.positions[1] - this.startY));
        scrollView.scrollTo(0, y);
    }
}
