/*
 * Returns the sign-in screen to its idle state after a request ends. It empties the progress line,
 * restores the button text saved by ResetButtonTask if there is one, re-enables both controls,
 * hides the wheel and then shows the message.
 */
package ru.dalretra.android.activities;

import android.view.View;

class ShowErrorTask implements Runnable {
    final SignInCallback callback;
    final String message;

    ShowErrorTask(SignInCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        callback.activity.progressLine.getLayoutParams().width = 0;
        callback.activity.progressLine.requestLayout();

        if (callback.buttonText != null) {
            callback.activity.signInButton.setText(callback.buttonText);
        }

        callback.activity.signInButton.setEnabled(true);
        callback.activity.singIn_alsoSignUpAccount.setEnabled(true);

        callback.activity.progressWheel.g();
        callback.activity.progressWheel.setVisibility(View.GONE);

        callback.activity.showError(message);
    }
}
