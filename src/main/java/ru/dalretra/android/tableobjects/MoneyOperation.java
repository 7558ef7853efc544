/*
 * Adds a state and a date to the money record. The date is written to the sync JSON and to the
 * date column, and copyFrom copies it along with state from another MoneyOperation.
 */
package ru.dalretra.android.tableobjects;

import android.content.ContentValues;

import com.fasterxml.jackson.core.JsonGenerator;

import java.util.Date;

public abstract class MoneyOperation extends MoneyObject {
    public String state;

    public MoneyOperation() {
    }

    public MoneyOperation(String id) {
        super(id);
    }

    @Override
    public void writeJson(JsonGenerator jgen) {
        super.writeJson(jgen);
        writeJsonValue(jgen, "date", date);
    }

    @Override
    public void copyFrom(MoneyObject source) {
        super.copyFrom(source);
        if (source instanceof MoneyOperation) {
            MoneyOperation moneyOperation = (MoneyOperation) source;
            state = moneyOperation.state;
            date = moneyOperation.date;
        }
    }

    @Override
    public void validate() {
        // validate runs before insert and update, so an operation saved without a date gets the
        // current time before the base checks run.
        if (date == null) date = new Date();
        super.validate();
    }

    @Override
    public void fromContentValues(ContentValues cv) {
        super.fromContentValues(cv);
        date = getValue(Date.class, cv, "date");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues result = super.toContentValues();
        putValue(result, "date", date);
        return result;
    }
}
