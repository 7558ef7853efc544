package ru.dalretra.android.support;

/**
 * {@link QueuedCallback} that passes both errors and results to one method onFailure
 * with a nullable error and payload.
 */
public abstract class FailureCallback extends QueuedCallback {
    public abstract void onFailure(Throwable error, Object payload);

    @Override
    public final void onError(Throwable error) {
        onFailure(error, null);
    }

    @Override
    public final void onResult(Object... results) {
        final Throwable error;
        Object payload;

        // Layout read here: [error-or-null, payload] or [payload]; for example [ex, x] gives error
        // ex and payload x, while [x] gives payload x.
        if (results == null || results.length == 0) {
            payload = null;
            error = null;
        } else {
            payload = results[0];
            // A leading null counts as an absent error, so the payload is taken from the second
            // slot.
            if (payload == null || payload instanceof Throwable) {
                error = (Throwable) payload;
                payload = results.length > 1 ? results[1] : null;
            } else {
                error = null;
            }
        }

        onFailure(error, payload);
    }
}
