/*
 * Wraps a VarargCallback as a Runnable that, when run, calls it once with an empty argument array.
 */
package ru.dalretra.android.infrastructure.db.tableobjects;

import unnamed.VarargCallback;

class ObjectTableClosure3 implements Runnable {
    public final VarargCallback callback;

    public ObjectTableClosure3(VarargCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.call(new Object[0]);
    }
}
