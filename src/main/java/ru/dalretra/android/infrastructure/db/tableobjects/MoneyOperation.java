/*
 * Adds a date to MoneyObject. It is written under "date" to both the row and the JSON payload and
 * read back in fromContentValues. validate defaults it to the current time before running the base
 * checks. Because validate is final here, subclasses cannot skip this default.
 */
package ru.dalretra.android.infrastructure.db.tableobjects;

import android.content.ContentValues;

import java.util.Date;

import org.json.JSONException;

import unnamed.JsonData;

public abstract class MoneyOperation extends MoneyObject {
    public static final String PROPERTY_DATE = "date";
    public static final String COLUMN_DATE = "date";

    public String description;

    public MoneyOperation() {
    }

    @Override
    public ContentValues toContentValues() {
        final ContentValues values = super.toContentValues();

        ObjectTable.putValue(values, COLUMN_DATE, this.date);

        return values;
    }

    @Override
    public void toJson(JsonData jsonObject) throws JSONException {
        super.toJson(jsonObject);

        ObjectTable.putJson(jsonObject, PROPERTY_DATE, this.date);
    }

    @Override
    public final void validate() {
        // Set before super.validate, so the base class's missing-account log has a real date to
        // format.
        if (this.date == null) {
            this.date = new Date();
        }

        super.validate();
    }

    public MoneyOperation(String id) throws ObjectTable.ObjectNotFoundException {
        super(id);
    }

    @Override
    public void fromContentValues(final ContentValues contentValues) {
        super.fromContentValues(contentValues);
        this.date = ObjectTable.getValue(Date.class, contentValues, COLUMN_DATE);
    }
}
