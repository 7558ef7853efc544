/*
 * Reports an ObjectTableClosure5 run to its listener: onComplete when the captured error is null,
 * otherwise onError with that exception. The closure posts this only when a listener exists.
 */
package ru.dalretra.android.infrastructure.db.tableobjects;

import unnamed.CompletionListener;

class ObjectTableClosure5Callback implements Runnable {
    public final ObjectTableClosure5 closure;
    public final Exception error;

    public ObjectTableClosure5Callback(ObjectTableClosure5 closure, Exception exception) {
        this.closure = closure;
        this.error = exception;
    }

    @Override
    public final void run() {
        CompletionListener listener = this.closure.listener;
        if (this.error == null) {
            listener.onComplete();
        } else {
            listener.onError(this.error);
        }
    }
}
