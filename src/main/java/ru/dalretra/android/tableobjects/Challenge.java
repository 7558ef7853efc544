/*
 * Stores per-user challenges of a given type with an active flag and a settings JSON text kept as
 * a string. Server rows without an id get their type as id in onBeforeImportObject, so each type
 * maps to one row. The readers and toContentValues copy the fields one to one, while writeJson
 * fills a missing user from the session and sends settings as a parsed JSON object.
 */
package ru.dalretra.android.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.core.JsonGenerator;

import org.json.JSONException;
import org.json.JSONObject;

import delegates.PropertyKey;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.mobile.domain.model.ManagedObject;

public class Challenge extends ObjectTable
{
    /**
     * fromCursor reads by position in this order: id, changed, user, type, active, settings.
     */
    protected static String[]                                 columns = {"id", "changed", "user", "type", "active", "settings"};
    protected static Map<PropertyKey, String[]>               columnForProperty;
    static
    {
        Challenge.columnForProperty = new HashMap<>();
        Challenge.columnForProperty.put(ManagedObject.Companion.getIdKey(),      new String[]{"id"});
        Challenge.columnForProperty.put(ManagedObject.Companion.getChangedKey(), new String[]{"changed"});
    }

    public Long                                               userId;
    public String                                             type;
    public Boolean                                            active;
    

    public static String getSQLTable() {
        return "challenge";
    }


    /**
     * An id already present is kept; otherwise a present type becomes the id, and a row with
     * neither is returned unchanged and without an id.
     */
    public static ContentValues onBeforeImportObject(final SQLiteDatabase database, final Context context, ContentValues values)
    {
        if (values.containsKey("id"))
            return values;
        if (values.containsKey("type"))
            values.put("id", values.getAsString("type"));
        return values;
    }

    @Override
    public final ContentValues toContentValues()
    {
        final ContentValues values = new ContentValues();
        putValue(values, "id", id);
        putValue(values, "changed", stamp);
        putValue(values, "user", userId);
        putValue(values, "type", type);
        putValue(values, "active", active);
        putValue(values, "settings", getSettings());
        return values;
    }

    @Override
    public final void writeJson(final JsonGenerator writer) throws JSONException
    {
        // A missing user is taken from the current session user and kept in the field; with no
        // session user it stays null and is written as null.
        if (userId == null)
        {
            final User user = SessionCache.getCurrentUser();
            userId = user == null ? null : user.lid;
        }
        final String jsonSettings = getSettings();
        writeJsonValue(writer, "changed", stamp);
        writeJsonValue(writer, "active", active);
        writeJsonValue(writer, "user", userId);
        writeJsonValue(writer, "type", type);
        // The settings text is parsed here, so malformed JSON throws JSONException out of
        // writeJson; the id is not part of the output.
        writeJsonValue(writer, "settings", jsonSettings == null ? null : new JSONObject(jsonSettings));
    }

    public String                                             settings;
    
    public String getSettings() {
        return settings;
    }

    public void setSettings(String settings) {
    }
    
    @Override
    public void fromContentValues(final ContentValues values)
    {
        id = getValue(String.class, values, "id");
        stamp = getValue(Long.class, values, "changed");
        userId = getValue(Long.class, values, "user");
        type = getValue(String.class, values, "type");
        active = getValue(Boolean.class, values, "active");
        // The settings field holds the value read before setSettings is called with it.
        setSettings(settings = getValue(String.class, values, "settings"));
    }

    @Override
    public void fromCursor(final Cursor cursor)
    {
        id = readCursorValue(String.class, cursor, 0);
        stamp = readCursorValue(Long.class, cursor, 1);
        userId = readCursorValue(Long.class, cursor, 2);
        type = readCursorValue(String.class, cursor, 3);
        active = readCursorValue(Boolean.class, cursor, 4);
        setSettings(settings = readCursorValue(String.class, cursor, 5));
    }

    /**
     * Reports Challenge.class as the table class regardless of the runtime class.
     */
    @Override
    protected Class getTableClass() {
        return Challenge.class;
    }
}
