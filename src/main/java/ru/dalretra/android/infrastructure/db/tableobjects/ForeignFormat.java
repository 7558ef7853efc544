/*
 * Maps rows of the foreignFormat table, each pairing a company id with a regular-expression string
 * and a columns text, to and from ContentValues and cursors, keyed by the local id and carrying
 * the server change stamp.
 */
package ru.dalretra.android.infrastructure.db.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;

import unnamed.JsonWriter;

public class ForeignFormat extends ObjectTable {

    /**
     * fromCursor reads by position in this order: id at 0, company at 1, regexp at 2, columns at 3
     * and changed at 4.
     */
    protected static String[] columns = {"id", "company", "regexp", "columns", "changed"};

    public static String getSQLTable() {
        return "foreignFormat";
    }


    public Long     companyId;
    public String   regexp;
    public String   columnsText;

    @Override
    public final ContentValues toContentValues()
    {
        final ContentValues values = new ContentValues(15);
        // The local id goes out under "id" and the server stamp under "changed", the same keys
        // fromContentValues reads back, so a round trip restores every field.
        putValue(values, "id", lid);
        putValue(values, "company", companyId);
        putValue(values, "regexp", regexp);
        putValue(values, "columns", columnsText);
        putValue(values, "changed", serverStamp);
        return values;
    }

    @Override
    public final void toJson(final JsonWriter writer) {}

    @Override
    public void fromContentValues(final ContentValues values)
    {
        lid = values.getAsLong("id");
        companyId = values.getAsLong("company");
        regexp = values.getAsString("regexp");
        serverStamp = values.getAsLong("changed");
        columnsText = values.getAsString("columns");
    }

    @Override
    public void fromCursor(Cursor cursor) {
        lid = readColumn(Long.class, cursor, 0);
        companyId = readColumn(Long.class, cursor, 1);
        regexp = readColumn(String.class, cursor, 2);
        columnsText = readColumn(String.class, cursor, 3);
        serverStamp = readColumn(Long.class, cursor, 4);
    }
}
