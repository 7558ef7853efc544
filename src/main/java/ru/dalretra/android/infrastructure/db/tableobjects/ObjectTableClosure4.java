/*
 * Adapts an ObjectTable to ObjectTable.DbRunnable: run passes the given database to the table's
 * markDeleted with the flag true.
 */
package ru.dalretra.android.infrastructure.db.tableobjects;

import android.database.sqlite.SQLiteDatabase;

class ObjectTableClosure4 implements ObjectTable.DbRunnable {
    public final ObjectTable table;

    public ObjectTableClosure4(ObjectTable objectTable) {
        this.table = objectTable;
    }

    @Override
    public final void run(SQLiteDatabase database) {
        this.table.markDeleted(database, true);
    }
}
