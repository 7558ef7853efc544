/*
 * Local-only notification record stored in the "notification" table. It adds a type, a shown date
 * and a message to the base date fields. isSyncable returns false and toJson writes nothing, so
 * the record stays on the device. Rows are turned into objects through fromContentValues. The
 * static tables map model properties to columns.
 */
package ru.dalretra.android.infrastructure.db.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.JsonData;
import unnamed.ModelProperty;
import unnamed.NotificationModel;
import unnamed.ObjectModel;

public abstract class Notification extends DateObject {
    public static final int VERSION = 0;
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_SHOWN = "shown";
    private static final String COLUMN_MESSAGE = "message";
    /**
     * Column order: id, date, type, shown, message.
     */
    protected static String[] columns;
    /**
     * changedProperty maps to an empty array because this table has no changed column.
     */
    protected static Map<ModelProperty, String[]> columnForProperty;

    static {
        Notification.columns = new String[]{ "id", "date", Notification.COLUMN_TYPE, Notification.COLUMN_SHOWN, Notification.COLUMN_MESSAGE };
        Notification.columnForProperty = new HashMap<>();
        Notification.columnForProperty.put(ObjectModel.idProperty, new String[]{ "id" });
        Notification.columnForProperty.put(ObjectModel.changedProperty, new String[]{  });
        Notification.columnForProperty.put(NotificationModel.dateProperty, new String[]{ "date" });
        Notification.columnForProperty.put(NotificationModel.typeProperty, new String[]{ Notification.COLUMN_TYPE });
        Notification.columnForProperty.put(NotificationModel.shownProperty, new String[]{ Notification.COLUMN_SHOWN });
        Notification.columnForProperty.put(NotificationModel.messageProperty, new String[]{ Notification.COLUMN_MESSAGE });
    }

    public Integer type;
    public Date shown;
    public String message;

    public Notification() {
    }

    public static String getSQLTable() {
        return "notification";
    }

    @Override
    public final boolean isSyncable() {
        return false;
    }

    @Override
    public final ContentValues toContentValues() {
        // Starts from the superclass row and appends only this class's three columns.
        final ContentValues values = super.toContentValues();

        ObjectTable.putValue(values, Notification.COLUMN_TYPE, this.type);
        ObjectTable.putValue(values, Notification.COLUMN_SHOWN, this.shown);
        ObjectTable.putValue(values, Notification.COLUMN_MESSAGE, this.message);

        return values;
    }

    @Override
    public final void toJson(final JsonData jsonObject) {
    }

    @Override
    public void fromContentValues(final ContentValues contentValues) {
        super.fromContentValues(contentValues);

        this.type = ObjectTable.getValue(Integer.class, contentValues, Notification.COLUMN_TYPE);
        this.shown = ObjectTable.getValue(Date.class, contentValues, Notification.COLUMN_SHOWN);
        this.message = ObjectTable.getValue(String.class, contentValues, Notification.COLUMN_MESSAGE);
    }

    @Override
    public void fromCursor(final Cursor cursor) {
    }

    @Override
    public final Class getRecordClass() {
        // Returns Notification.class for every subclass, DefaultNotification included.
        return Notification.class;
    }

    @Override
    public final void upsert(final SQLiteDatabase database) {
        try {
            final JSONObject args = new JSONObject();

            if (args.length() > 0) {
                this.message = args.toString();
            }
        } catch (final Exception ex) {
            this.message = null;
        }

        super.upsert(database);
    }

    /**
     * Adds nothing; it exists as a concrete type, since Notification is abstract.
     */
    public static class DefaultNotification extends Notification {

    }
}
