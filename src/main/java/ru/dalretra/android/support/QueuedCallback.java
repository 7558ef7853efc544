package ru.dalretra.android.support;

import java.util.ArrayList;

import ru.dalretra.android.DalreTra;

/**
 * Callback that ignores {@link #d(vb.b_2)} and collects values passed to {@link #c(Object)}
 * into a queue, which is delivered to {@link #onResult(Object...)} by {@link #b()}.
 */
public abstract class QueuedCallback implements Runnable, sb.l_2 {
    /**
     * Shared instance that ignores both errors and results.
     */
    public static final QueuedCallback EMPTY = new QueuedCallback() {
        @Override
        public void a(Throwable error) {
        }

        @Override
        public void onResult(Object... results) {
        }
    };

    private ArrayList queue;

    public abstract void onResult(Object... results);

    @Override
    public void a(Throwable error) {
        if (error != null)
            DalreTra.reportError(error);
    }

    @Override
    public final void b() {
        if (queue != null) {
            // The snapshot is taken and the field cleared before onResult, so values added from
            // inside onResult start a new queue.
            final Object[] queue = this.queue.toArray();
            this.queue = null;
            onResult(queue);
        } else {
            // With nothing queued, onResult gets a null array rather than an empty one.
            onResult(null);
        }
    }

    @Override
    public final void c(Object obj) {
        // The queue is created lazily on the first value; duplicates and nulls are kept in order.
        if (queue == null) queue = new ArrayList();
        queue.add(obj);
    }

    @Override
    public final void d(vb.b_2 disposable) {
    }

    @Override
    public void run() {
        // Runs onResult with an empty array, not null.
        onResult();
    }
}
