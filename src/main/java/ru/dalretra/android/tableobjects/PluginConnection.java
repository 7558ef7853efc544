/*
 * Maps a plugin connection record between the plugin_connection table, ContentValues, JSON and its
 * public fields, and detaches connections from accounts. The order of columns matches the
 * positional reads in fromCursor. The same column names key fromContentValues, toContentValues and
 * writeJson, so a new column must be added to all of them. Status is stored as the ordinal of
 * Connection.Status and read back by indexing values(), so the order of the enum constants is part
 * of the stored format.
 */
package ru.dalretra.android.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.JsonGenerator;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import delegates.PropertyKey;
import ru.dalretra.android.zenplugin.ZenPlugin;
import ru.dalretra.mobile.domain.model.ManagedObject;
import ru.dalretra.mobile.domain.model.entity.Connection;

public class PluginConnection extends ObjectTable {
    protected static String[] columns = new String[]{"id", "fatal", "timestamp", "pluginID", "company", "autoImport", "status", "successTimestamp"};
    /**
     * Maps each domain property key to the columns that hold it; an empty array marks a property
     * with no column in this table, as for the changed key and the title.
     */
    protected static Map<PropertyKey, String[]> columnForProperty = new HashMap<PropertyKey, String[]>();

    static {
        columnForProperty.put(ManagedObject.Companion.getIdKey(), new String[]{"id"});
        columnForProperty.put(ManagedObject.Companion.getChangedKey(), new String[0]);
        columnForProperty.put(Connection.Companion.titleProperty(), new String[0]);
        columnForProperty.put(Connection.Companion.companyProperty(), new String[]{"company"});
        columnForProperty.put(Connection.Companion.pluginProperty(), new String[]{"pluginID"});
        columnForProperty.put(Connection.Companion.statusProperty(), new String[]{"status"});
        columnForProperty.put(Connection.Companion.autoScrapeProperty(), new String[]{"autoImport"});
        columnForProperty.put(Connection.Companion.lastScrapeDateProperty(), new String[]{"timestamp"});
        columnForProperty.put(Connection.Companion.lastScrapeSuccessDateProperty(), new String[]{"successTimestamp"});
    }

    public String pluginId;
    public Long company;
    public Long autoImport = Long.valueOf(0L);
    public Connection.Status status = Connection.Status.INVALID_PREFERENCES;

    public Long timestamp;
    public Boolean fatal;
    public Long successTimestamp;

    /**
     * Unlinks one account from a connection. With a null accountID, or when the count finds no
     * account other than accountID using the connection, the connection itself is deleted through
     * ZenPlugin. Otherwise only this account's pluginConnection column is set to NULL. Exceptions
     * are caught and not rethrown, and the cursor is closed in finally.
     */
    public static void detachFromAccount(SQLiteDatabase db, String pluginConnectionID, String accountID) {
        Cursor cursor = null;
        try {
            if (accountID != null)
                cursor = db.rawQuery("SELECT count(*) FROM `account` WHERE pluginConnection = ? AND id != ?", new String[]{pluginConnectionID, accountID});

            // The null check comes first so cursor is never read when accountID is null, since no
            // query ran then.
            if (accountID == null || (cursor.moveToFirst() && cursor.getInt(0) == 0)) {
                // Другие счета это подключение не используют
                PluginConnection pluginConnection = new PluginConnection(pluginConnectionID);
                // The connection object is built from the id through the ObjectTable(String)
                // constructor, and its pluginId and id are what ZenPlugin receives.
                ZenPlugin.deleteConnection(pluginConnection.pluginId, pluginConnection.id);

            } else {
                db.execSQL("UPDATE `account` SET pluginConnection = NULL WHERE pluginConnection = ? AND id = ?", new Object[]{pluginConnectionID, accountID});
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public void writeJson(JsonGenerator book) {
        // A null fatal is written as false and is also stored back into the field.
        if (fatal == null)
            fatal = false;
        writeJsonValue(book, "id", id);
        writeJsonValue(book, "fatal", fatal);
        writeJsonValue(book, "timestamp", timestamp);
        writeJsonValue(book, "pluginID", pluginId);
        writeJsonValue(book, "company", company);
        writeJsonValue(book, "autoImport", autoImport);
        writeJsonValue(book, "status", status.ordinal());
        writeJsonValue(book, "successTimestamp", successTimestamp);
    }

    public int statusOrdinal() {
        return status.ordinal();
    }

    @Override
    public void fromContentValues(ContentValues values) {
        id = getValue(String.class, values, "id");
        fatal = getValue(Boolean.class, values, "fatal");
        timestamp = getValue(Long.class, values, "timestamp");
        pluginId = getValue(String.class, values, "pluginID");
        company = getValue(Long.class, values, "company");
        autoImport = getValue(Long.class, values, "autoImport");
        // autoImport may have been stored as a boolean; when the Long read gives null or 0 it is
        // reread as Boolean, so true becomes 1L and null or false become 0L.
        if (autoImport == null || autoImport == 0) {
            Boolean b = getValue(Boolean.class, values, "autoImport");
            autoImport = (b != null && b == true ? 1L : 0L);
        }
        Integer i = getValue(Integer.class, values, "status");
        if (i != null) {
            // An ordinal outside the enum's range throws here; a missing status keeps the current
            // value, which is INVALID_PREFERENCES by default.
            status = Connection.Status.values()[i];
        }
        successTimestamp = getValue(Long.class, values, "successTimestamp");
    }

    @Override
    public void fromCursor(Cursor cursor) {
        int position = 0;
        id = readCursorValue(String.class, cursor, position++);
        fatal = readCursorValue(Boolean.class, cursor, position++);
        timestamp = readCursorValue(Long.class, cursor, position++);
        pluginId = readCursorValue(String.class, cursor, position++);
        company = readCursorValue(Long.class, cursor, position++);
        // position is not advanced yet because the Boolean fallback below rereads the same column.
        autoImport = readCursorValue(Long.class, cursor, position);
        if (autoImport == null || autoImport == 0) {
            Boolean b = readCursorValue(Boolean.class, cursor, position);
            autoImport = (b != null && b == true ? 1L : 0L);
        }
        position++;
        // Unlike fromContentValues, a null status column is unboxed directly here, so the row must
        // have a status.
        status = Connection.Status.values()[readCursorValue(Integer.class, cursor, position++)];
        successTimestamp = readCursorValue(Long.class, cursor, position);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues(4);
        // A new object gets a random UUID, which stays in id after this call so later writes reuse
        // it.
        if (id == null)
            id = UUID.randomUUID().toString();
        putValue(values, "id", id);
        putValue(values, "fatal", fatal);
        putValue(values, "timestamp", timestamp);
        putValue(values, "pluginID", pluginId);
        putValue(values, "company", company);
        putValue(values, "autoImport", autoImport);
        putValue(values, "status", status.ordinal());
        putValue(values, "successTimestamp", successTimestamp);
        return values;
    }

    public PluginConnection() {
    }

    public PluginConnection(String id) {
        super(id);
    }

    public static String getSQLTable() {
        return "plugin_connection";
    }

    /**
     * Event payload carrying only the id of a removed connection.
     */
    public static final class RemoveEvent {
        public final String id;

        public RemoveEvent(String id) {
            this.id = id;
        }
    }
}
