/*
 * Receives DalreTraAPI auth events for SignInActivity and posts each screen update as a task
 * through DalreTra.runOnUiThread. buttonText is shared between the tasks: ResetButtonTask saves it
 * when sync starts, and ShowErrorTask restores it on completion.
 */
package ru.dalretra.android.activities;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.controlaouth.DalreTraAPI;

class SignInCallback extends DalreTraAPI.AuthCallback {
    final SignInActivity activity;
    CharSequence buttonText;

    SignInCallback(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(String error) {
        DalreTra.runOnUiThread(new ShowErrorTask(this, error));
    }

    @Override
    public void onSignedIn(Long serverTimestamp, String diff, Boolean remember) {
        // Hands off to EnterActivity.finishSignIn with a RetryTask, which calls back into
        // onComplete with no message.
        EnterActivity.finishSignIn(activity, remember, new RetryTask(this));
    }

    @Override
    public void onProgress(float progress) {
        DalreTra.runOnUiThread(new UpdateProgressWidthTask(this, progress));
    }

    @Override
    public void onSyncStarted() {
        DalreTra.runOnUiThread(new ResetButtonTask(this));
    }
}
