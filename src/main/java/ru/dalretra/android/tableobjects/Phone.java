/*
 * Holds a phone number and its company id, read from a cursor or from content values. After each
 * save it notifies StatusBarNotificationListener that the phones changed.
 */
package ru.dalretra.android.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;

import com.fasterxml.jackson.core.JsonGenerator;

import ru.dalretra.android.infrastructure.statusbarnotifications.StatusBarNotificationListener;

public class Phone extends ObjectTable {
    // Компания
    public Long company;

    // Номер телефона
    public String number;

    @Override
    public void fromCursor(Cursor c) {
        // Reads cursor columns by position: 0 is the local id, 1 the company, which may be null,
        // and 2 the number. The query must select them in that order.
        lid = c.getLong(0);
        company = c.isNull(1) ? null : c.getLong(1);
        number = c.getString(2);
    }

    @Override
    public void fromContentValues(ContentValues cv) {
        company = cv.getAsLong("company");
        number = cv.getAsString("number");
    }

    @Override
    public ContentValues toContentValues() {
        return null;
    }

    @Override
    public void writeJson(JsonGenerator jgen) {
    }

    @Override
    protected void onAfterSave() {
        super.onAfterSave();
        StatusBarNotificationListener.Companion.onPhonesChanged();
    }

    public static String getSQLTable() {
        return "phone";
    }
}
