/*
 * Maps rows of the phone table onto an ObjectTable that keeps only a company id: fromContentValues
 * reads the company entry, and fromCursor takes lid from column 0 and the company from column 1.
 */
package ru.dalretra.android.infrastructure.db.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;

import ru.dalretra.android.infrastructure.statusbarnotifications.StatusBarNotificationListener;

import unnamed.JsonData;

public class Phone extends ObjectTable {
    public Long companyId;

    public static String getSQLTable() {
        return "phone";
    }

    @Override
    public void fromContentValues(ContentValues values) {
        // getAsLong returns null when the key is absent or its value cannot be read as a long,
        // which leaves companyId null.
        this.companyId = values.getAsLong("company");
        values.getAsString("number");
    }

    @Override
    public void fromCursor(Cursor cursor) {
        this.lid = cursor.getLong(0);
        // Column 1 may be NULL; a NULL company stays null.
        this.companyId = cursor.isNull(1) ? null : Long.valueOf(cursor.getLong(1));
        cursor.getString(2);
    }

    @Override
    public final void afterSave() {
        // Waits until the notification listener releases its lock.
        synchronized (StatusBarNotificationListener.lock) {
        }
    }

    @Override
    public final ContentValues toContentValues() {
        return null;
    }

    @Override
    public final void toJson(JsonData jsonData) {
    }
}
