/*
 * Adapts an ObjectTable to ObjectTable.DbRunnable: run hands the given database to the table's
 * saveTo with the flag true.
 */
package ru.dalretra.android.infrastructure.db.tableobjects;

import android.database.sqlite.SQLiteDatabase;

class ObjectTableClosure2 implements ObjectTable.DbRunnable {
    public final ObjectTable table;

    public ObjectTableClosure2(ObjectTable objectTable) {
        this.table = objectTable;
    }

    @Override
    public final void run(SQLiteDatabase database) {
        this.table.saveTo(database, true);
    }
}
