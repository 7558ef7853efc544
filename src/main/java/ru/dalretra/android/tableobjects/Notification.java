/*
 * Stores a notification row with a type, a shown time and a JSON message, and maps domain property
 * keys to the columns that hold them. Before each database save, serializeMessage lets a subclass
 * fill a JSONObject through fillJson and stores the object's text in message. The base fillJson
 * adds nothing, so in that case message keeps its current value. create builds
 * DefaultNotification, which adds no fields of its own.
 */
package ru.dalretra.android.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.JsonGenerator;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import delegates.PropertyKey;

import ru.dalretra.mobile.domain.model.ManagedObject;

public abstract class Notification extends DateObject {
    protected static String[] columns = {
            "id",
            "date",
            "type",
            "shown",
            "message",
    };

    /**
     * Maps each property key to the names of the columns that back it. The changed key maps to an
     * empty array, because columns lists no changed column.
     */
    protected static Map<PropertyKey, String[]> columnForProperty = new HashMap<>();

    static {
        columnForProperty.put(ManagedObject.Companion.getIdKey(), new String[]{
                "id",
        });
        columnForProperty.put(ManagedObject.Companion.getChangedKey(), new String[]{
        });
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Notification.Companion.getDateGetter(), new String[]{
                "date",
        });
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Notification.Companion.getTypeGetter(), new String[]{
                "type",
        });
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Notification.Companion.getShownGetter(), new String[]{
                "shown",
        });
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.Notification.Companion.getMessageGetter(), new String[]{
                "message",
        });
    }

    // Тип
    public Integer type;

    // Дата и время показа
    public Date shown;

    // Данные для отображения
    public String message;

    protected Notification() {
    }

    protected Notification(String id, int type) {
        this();
        this.id = id;
        this.type = type;
    }

    /**
     * An empty JSON object leaves message untouched, and any exception while filling it sets
     * message to null.
     */
    public final void serializeMessage() {
        try {
            JSONObject json = new JSONObject();
            fillJson(json);
            if (json.length() > 0) {
                message = json.toString();
            }
        } catch (Exception e) {
            message = null;
        }
    }


    /**
     * Subclasses put their display data into json here; leaving it empty keeps the stored message
     * as it is.
     */
    protected void fillJson(JSONObject json) {

    }

    @Override
    public void fromCursor(Cursor cursor) {

    }

    public static Notification create(String id, int type) {
        return new DefaultNotification(id, type);
    }

    @Override
    protected void saveToDatabase(SQLiteDatabase database) {
        serializeMessage();
        super.saveToDatabase(database);
    }

    @Override
    public void writeJson(JsonGenerator jgen) {
    }

    @Override
    public void fromContentValues(ContentValues cv) {
        super.fromContentValues(cv);
        type = getValue(Integer.class, cv, "type");
        shown = getValue(Date.class, cv, "shown");
        message = getValue(String.class, cv, "message");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues result = super.toContentValues();
        putValue(result, "type", type);
        putValue(result, "shown", shown);
        putValue(result, "message", message);
        return result;
    }

    @Override
    protected Class getTableClass() {
        return Notification.class;
    }

    public static String getSQLTable() {
        return "notification";
    }

    @Override
    protected boolean shouldLogDeletion() {
        return false;
    }

    public static class DefaultNotification extends Notification {

        public DefaultNotification(String id, int type) {
            super(id, type);
        }

    }
}
