package ru.dalretra.android.infrastructure.db.tableobjects;

import ru.dalretra.android.DalreTra;

import unnamed.CompletionListener;
import unnamed.DatabaseProvider;

class ObjectTableClosure5 implements Runnable {
    public final ObjectTable.DbRunnable action;
    public final CompletionListener listener;

    public ObjectTableClosure5(ObjectTable.DbRunnable dbRunnable, CompletionListener listener) {
        this.action = dbRunnable;
        this.listener = listener;
    }

    @Override
    public final void run() {
        Exception e;
        try {
            // Any exception from the action is caught and kept, so it never escapes this run
            // method.
            this.action.run(DatabaseProvider.getDatabase());
            e = null;
        } catch (Exception e2) {
            e = e2;
        }
        // With no listener the result, including any error, is dropped; otherwise the outcome is
        // posted through DalreTra.post rather than reported from this thread.
        if (this.listener != null) {
            DalreTra.post(new ObjectTableClosure5Callback(this, e));
        }
    }
}
