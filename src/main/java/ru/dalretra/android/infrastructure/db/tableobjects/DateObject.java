/*
 * Base for rows identified by a string id and carrying a date: toContentValues and
 * fromContentValues map exactly those two fields, and Budget calls them first before adding its
 * own columns.
 */
package ru.dalretra.android.infrastructure.db.tableobjects;

import android.content.ContentValues;

import java.util.Date;

public abstract class DateObject extends ObjectTable
{
    public Date                     date;

    public DateObject() {}

    public DateObject(final String serverId) throws ObjectNotFoundException { super(serverId); }

    @Override
    public ContentValues toContentValues()
    {
        final ContentValues values = new ContentValues();
        putValue(values, "id", id);
        putValue(values, "date", date);
        return values;
    }

    @Override
    public void fromContentValues(final ContentValues values)
    {
        id = getValue(String.class, values, "id");
        date = getValue(Date.class, values, "date");
    }
}
