/*
 * Completes the opening or closing of the payee suggestion list once the scroll animation ends,
 * acting on the fragment reached through the runnable. Opening inflates the list and shows the
 * keyboard, while closing tears the list down.
 */
package ru.dalretra.android.holders.form.transaction;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.widget.YScrollView;

class ScrollAnimationListener implements Animation.AnimationListener {

    final ScrollFadeRunnable fadeRunnable;
    final YScrollView scrollView;
    final int[] positions;

    ScrollAnimationListener(ScrollFadeRunnable fadeRunnable, YScrollView scrollView, int[] positions) {
        this.fadeRunnable = fadeRunnable;
        this.scrollView = scrollView;
        this.positions = positions;
    }

    @Override
    public void onAnimationStart(Animation animation)  {}
    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        // Snaps to the exact target, since the last frame's cast to int may fall short.
        this.scrollView.scrollTo(0, this.positions[1]);
        // The scroll view is locked while the list is shown.
        this.scrollView.setScrollingEnabled(!this.fadeRunnable.visible);
        if (this.fadeRunnable.visible) {
            this.fadeRunnable.fragment.showSuggestions();
            ZenUtils.showKeyboardOnFocus(this.fadeRunnable.fragment.payeeInput);
        } else {
            this.fadeRunnable.fragment.hideSuggestions();
            // A zero height is what toggleSuggestList reads as closed.
            this.fadeRunnable.fragment.spaceView.getLayoutParams().height = 0;
            this.fadeRunnable.fragment.spaceView.requestLayout();
            if (this.fadeRunnable.fragment.suggestContainer != null) {
                this.fadeRunnable.fragment.suggestContainer.setVisibility(View.GONE);
            }
            // Clearing the rows empties the list, so an old result is not shown on the next open.
            this.fadeRunnable.fragment.merchants = null;
            this.fadeRunnable.fragment.suggestAdapter.notifyDataSetChanged();
            // Restores the full height that the keyboard listener may have reduced.
            this.fadeRunnable.fragment.suggestList.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.fadeRunnable.fragment.suggestList.requestLayout();
        }
        if (this.fadeRunnable.visible) {
            this.fadeRunnable.fragment.payeeLine.open = true;
            if (this.fadeRunnable.fragment.payeeLine.isOpen()) {
                this.fadeRunnable.fragment.payeeLine.setOpen(false, true);
            }
            this.fadeRunnable.fragment.payeeLine.setActive(true, true);
        } else {
            this.fadeRunnable.fragment.payeeLine.open = false;
            this.fadeRunnable.fragment.payeeLine.setActive(false, false);
        }
    }
}
