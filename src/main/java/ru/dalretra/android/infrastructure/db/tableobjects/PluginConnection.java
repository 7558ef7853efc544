/*
 * Maps rows of the plugin_connection table to and from ContentValues, cursors and JSON. Each of
 * the eight stored values has a field here, and columnForProperty ties ConnectionConfig and Entity
 * properties to those column names. Status is stored as the ordinal of Connection.Status, and
 * autoImport as a Long that may also arrive as a boolean, so both are converted on every read.
 * Writing assigns a random UUID id when none is set, and JSON output defaults fatal to false.
 */
package ru.dalretra.android.infrastructure.db.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

import ru.dalretra.mobile.domain.model.entity.Connection;

import unnamed.ConnectionConfig;
import unnamed.Entity;
import unnamed.EntityProperty;
import unnamed.JsonData;

public class PluginConnection extends ObjectTable {
    /**
     * The order matches the indexes fromCursor reads, from 0 for id through 7 for
     * successTimestamp.
     */
    protected static String[] columns = new String[]{"id", "fatal", "timestamp", "pluginID", "company", "autoImport", "status", "successTimestamp"};
    protected static Map<EntityProperty, String[]> columnForProperty = new HashMap();
    /**
     * New objects start with autoImport off (0) and status INVALID_PREFERENCES, and
     * fromContentValues keeps that status when the values carry none.
     */
    public Long autoImport = Long.valueOf(0);
    public Long company;
    public Boolean fatal;
    public String pluginId;
    public Long successTimestamp;
    public Long timestamp;
    public Connection.Status status = Connection.Status.INVALID_PREFERENCES;

    /**
     * Carries the id of a removed connection.
     */
    public static final class RemoveEvent {
        public final String id;

        public RemoveEvent(String str) {
            this.id = str;
        }
    }

    /**
     * Passes the id to the ObjectTable constructor, which may throw ObjectNotFoundException.
     */
    public PluginConnection(String str) throws ObjectNotFoundException {
        super(str);
    }

    static {
        columnForProperty.put(Entity.idProperty, new String[]{"id"});
        // The changed and unmapped properties map to empty arrays, so no column backs them.
        columnForProperty.put(Entity.changedProperty, new String[0]);
        Map map = columnForProperty;
        map.put(ConnectionConfig.unmappedProperty, new String[0]);
        map = columnForProperty;
        map.put(ConnectionConfig.companyProperty, new String[]{"company"});
        map = columnForProperty;
        map.put(ConnectionConfig.pluginIdProperty, new String[]{"pluginID"});
        map = columnForProperty;
        map.put(ConnectionConfig.statusProperty, new String[]{"status"});
        map = columnForProperty;
        map.put(ConnectionConfig.autoImportProperty, new String[]{"autoImport"});
        map = columnForProperty;
        map.put(ConnectionConfig.timestampProperty, new String[]{"timestamp"});
        map = columnForProperty;
        map.put(ConnectionConfig.successTimestampProperty, new String[]{"successTimestamp"});
    }

    public PluginConnection() {
    }

    public static String getSQLTable() {
        return "plugin_connection";
    }

    @Override
    public void fromContentValues(ContentValues values) {
        this.id = (String) ObjectTable.getValue(String.class, values, "id");
        this.fatal = (Boolean) ObjectTable.getValue(Boolean.class, values, "fatal");
        this.timestamp = (Long) ObjectTable.getValue(Long.class, values, "timestamp");
        this.pluginId = (String) ObjectTable.getValue(String.class, values, "pluginID");
        this.company = (Long) ObjectTable.getValue(Long.class, values, "company");
        this.autoImport = (Long) ObjectTable.getValue(Long.class, values, "autoImport");
        // autoImport may also be stored as a boolean
        if (this.autoImport == null || this.autoImport.longValue() == 0) {
            // This runs only when the Long read gave null or 0: the same key is read again as a
            // Boolean, true becomes 1 and null or false becomes 0, so autoImport always ends
            // non-null.
            Boolean autoImport = (Boolean) ObjectTable.getValue(Boolean.class, values, "autoImport");
            if (autoImport == null || !autoImport.booleanValue()) {
                this.autoImport = Long.valueOf(0);
            } else {
                this.autoImport = Long.valueOf(1);
            }
        }
        Integer num = (Integer) ObjectTable.getValue(Integer.class, values, "status");
        if (num != null) {
            // The stored number is an ordinal, so reordering the Connection.Status constants
            // changes the meaning of saved rows, and a number outside the range throws
            // ArrayIndexOutOfBoundsException.
            this.status = Connection.Status.values()[num.intValue()];
        }
        this.successTimestamp = (Long) ObjectTable.getValue(Long.class, values, "successTimestamp");
    }

    @Override
    public void fromCursor(Cursor cursor) {
        this.id = (String) ObjectTable.readColumn(String.class, cursor, 0);
        this.fatal = (Boolean) ObjectTable.readColumn(Boolean.class, cursor, 1);
        this.timestamp = (Long) ObjectTable.readColumn(Long.class, cursor, 2);
        this.pluginId = (String) ObjectTable.readColumn(String.class, cursor, 3);
        this.company = (Long) ObjectTable.readColumn(Long.class, cursor, 4);
        this.autoImport = (Long) ObjectTable.readColumn(Long.class, cursor, 5);
        // Same fallback as fromContentValues: column 5 is read again as a Boolean when the Long
        // read gives null or 0.
        if (this.autoImport == null || this.autoImport.longValue() == 0) {
            Boolean bool = (Boolean) ObjectTable.readColumn(Boolean.class, cursor, 5);
            if (bool == null || !bool.booleanValue()) {
                this.autoImport = Long.valueOf(0);
            } else {
                this.autoImport = Long.valueOf(1);
            }
        }
        // Column 6 must hold a valid Connection.Status ordinal; for example, 0 maps to the first
        // declared constant.
        this.status = Connection.Status.values()[((Integer) ObjectTable.readColumn(Integer.class, cursor, 6)).intValue()];
        this.successTimestamp = (Long) ObjectTable.readColumn(Long.class, cursor, 7);
    }

    @Override
    public final ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues(4);
        if (this.id == null) {
            // The generated id stays on the object, so the saved row and later JSON output share
            // it.
            this.id = UUID.randomUUID().toString();
        }
        ObjectTable.putValue(contentValues, "id", this.id);
        ObjectTable.putValue(contentValues, "fatal", this.fatal);
        ObjectTable.putValue(contentValues, "timestamp", this.timestamp);
        ObjectTable.putValue(contentValues, "pluginID", this.pluginId);
        ObjectTable.putValue(contentValues, "company", this.company);
        ObjectTable.putValue(contentValues, "autoImport", this.autoImport);
        ObjectTable.putValue(contentValues, "status", this.status.ordinal());
        ObjectTable.putValue(contentValues, "successTimestamp", this.successTimestamp);
        return contentValues;
    }

    @Override
    public final void toJson(JsonData jsonData) throws JSONException {
        // fatal is defaulted on the object itself, so after toJson a null fatal stays false for
        // later saves too.
        if (this.fatal == null) {
            this.fatal = Boolean.valueOf(false);
        }
        ObjectTable.writeJsonValue(jsonData, "id", this.id);
        ObjectTable.writeJsonValue(jsonData, "fatal", this.fatal);
        ObjectTable.writeJsonValue(jsonData, "timestamp", this.timestamp);
        ObjectTable.writeJsonValue(jsonData, "pluginID", this.pluginId);
        ObjectTable.writeJsonValue(jsonData, "company", this.company);
        ObjectTable.writeJsonValue(jsonData, "autoImport", this.autoImport);
        ObjectTable.writeJsonValue(jsonData, "status", this.status.ordinal());
        ObjectTable.writeJsonValue(jsonData, "successTimestamp", this.successTimestamp);
    }
}
