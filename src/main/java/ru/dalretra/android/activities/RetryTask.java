package ru.dalretra.android.activities;

/**
 * Resets the screen with no error, by reporting completion with a null message.
 */
class RetryTask implements Runnable {
    final SignInCallback callback;

    RetryTask(SignInCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Restores the sign-in screen without showing an error
        callback.onComplete(null);
    }
}
