/*
 * Abstract base for table objects with a String id and a date, copied to and from ContentValues
 * under the keys id and date.
 */
package ru.dalretra.android.tableobjects;

import android.content.ContentValues;

import java.util.Date;

public abstract class DateObject extends ObjectTable {
    public Date		    date;

    public DateObject() {}

    public DateObject(String lid) {
        super(lid);
    }

    @Override
    public void fromContentValues(ContentValues c) {
        id			= getValue(String.class,	c,	"id");
        date		= getValue(Date.class,		c,	"date");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues	c = new ContentValues();
        putValue(c, "id",		id);
        putValue(c, "date",		date);

        return c;
    }
}
