/*
 * Runs when sync starts. It saves the sign-in button's current text into the shared callback so
 * ShowErrorTask can restore it, shows the sync label and hides the wheel.
 */
package ru.dalretra.android.activities;

import android.view.View;

import ru.dalretra.android.R;

class ResetButtonTask implements Runnable {
    final SignInCallback callback;

    ResetButtonTask(SignInCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.buttonText = callback.activity.signInButton.getText();
        callback.activity.signInButton.setText(R.string.sync);
        callback.activity.progressWheel.g();
        callback.activity.progressWheel.setVisibility(View.GONE);
    }
}
