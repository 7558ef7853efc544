package ru.dalretra.android.support;

/**
 * Reports the end of an asynchronous job: error is null when the job succeeded; callbackObject is
 * the object that ran it.
 */
public interface ResultCallback {
    void onFailure(Throwable error, Object callbackObject);
}
