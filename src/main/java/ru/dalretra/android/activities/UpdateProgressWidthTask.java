/*
 * Sizes the progress line as a fraction of the sign-in button's width. For example, progress 0.25
 * on a 402-pixel button gives ceil(100.5) = 101. Layout is requested only when that width changes.
 */
package ru.dalretra.android.activities;

class UpdateProgressWidthTask implements Runnable {
    final SignInCallback callback;
    final float progress;

    UpdateProgressWidthTask(SignInCallback callback, float progress) {
        this.callback = callback;
        this.progress = progress;
    }

    @Override
    public void run() {
        final int progressLineWidth = (int) Math.ceil(progress * callback.activity.signInButton.getWidth());
        if (progressLineWidth != callback.activity.progressLine.getLayoutParams().width) {
            callback.activity.progressLine.getLayoutParams().width = progressLineWidth;
            callback.activity.progressLine.requestLayout();
        }
    }
}
