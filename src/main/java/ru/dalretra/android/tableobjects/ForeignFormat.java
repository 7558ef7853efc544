/*
 * Holds a per-company row with a regular expression and a column format string. The row is read
 * from a cursor by position or from ContentValues by name, and written back under the same column
 * names.
 */
package ru.dalretra.android.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.fasterxml.jackson.core.JsonGenerator;

public class ForeignFormat extends ObjectTable {
    public Long		company;
    public String	regexp;
    /**
     * Stored in the column named columns, not columnFormat.
     */
    public String	columnFormat;

    public ForeignFormat() {}

    public static String getSQLTable() { return "foreignFormat"; }
    protected static String[] columns = { "id", "company", "regexp", "columns", "changed"};

    /**
     * True for null, empty or whitespace-only text. For example, "  " gives true and "a;b" gives
     * false.
     */
    public boolean isColumnsBlank() {
        return this.columnFormat == null || this.columnFormat.trim().isEmpty();
    }

    @Override
    public void writeJson(JsonGenerator generator) {

    }

    @Override
    public void fromCursor(Cursor c) {
        lid           = readCursorValue(Long.class,		c, 0);
        company       = readCursorValue(Long.class,		c, 1);
        regexp        = readCursorValue(String.class,	c, 2);
        columnFormat  = readCursorValue(String.class,	c, 3);
        stamp         = readCursorValue(Long.class,		c, 4);
    }

    @Override
    public void fromContentValues(ContentValues c) {
        lid           = c.getAsLong("id");
        company       = c.getAsLong("company");
        regexp        = c.getAsString("regexp");
        stamp		  = c.getAsLong("changed");
        columnFormat  = c.getAsString("columns");
    }

    @Override
    public ContentValues toContentValues() {
        // The five keys match the names fromContentValues reads, so a round trip keeps every
        // field.
        ContentValues	c = new ContentValues(15);
        putValue(c, "id",               lid);
        putValue(c, "company",          company);
        putValue(c, "regexp",           regexp);
        putValue(c, "columns",          columnFormat);
        putValue(c, "changed",          stamp);

        return c;
    }
}
