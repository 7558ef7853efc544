/*
 * Collects an observer's values and hands them to onResult in one call on completion; it also runs
 * as a Runnable, calling onResult with no values.
 */
package ru.dalretra.android.support;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import ru.dalretra.android.DalreTra;

/**
 * Callback that ignores {@link #onSubscribe(Disposable)} and collects values passed to {@link #onNext(Object)}
 * into a queue, which is delivered to {@link #onResult(Object...)} by {@link #onComplete()}.
 */
public abstract class QueuedCallback implements Runnable, Observer<Object> {
    /**
     * Shared no-op callback; its onError also skips the error report.
     */
    public static final QueuedCallback EMPTY = new QueuedCallback() {
        @Override
        public void onError(Throwable error) {
        }

        @Override
        public void onResult(Object... results) {
        }
    };

    /**
     * Null until the first onNext and reset to null when onComplete delivers it.
     */
    private ArrayList queue;

    public abstract void onResult(Object... results);

    @Override
    public void onError(@androidx.annotation.Nullable Throwable error) {
        if (error != null)
            DalreTra.reportError(error);
    }

    @Override
    public final void onComplete() {
        if (queue != null) {
            final Object[] queue = this.queue.toArray();
            this.queue = null;
            onResult(queue);
        } else {
            // With no values onResult gets a null array, while run passes an empty one, so
            // subclasses must handle both.
            onResult(null);
        }
    }

    @Override
    public final void onNext(Object obj) {
        if (queue == null) queue = new ArrayList();
        queue.add(obj);
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
    }

    @Override
    public void run() {
        onResult();
    }
}
