/*
 * Maps rows of the reminderMarker table to objects and back, and handles bulk import of those
 * rows. An object is filled from a cursor or from content values, and written to JSON or content
 * values. In all four paths the state column is carried in the inherited description field. During
 * import, onBeforeImportObject runs for each incoming row: it records the row's id under its
 * reminder in context.idIndex and finds the stored row it matches. onImportTable then uses those
 * recorded ids to delete, for each reminder, the stored markers that were not imported.
 */
package ru.dalretra.android.infrastructure.db.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

import ru.dalretra.mobile.domain.model.entity.AccountProperty;
import ru.dalretra.mobile.domain.model.entity.ObjectProperty;
import ru.dalretra.mobile.domain.model.entity.Reminder3;

import unnamed.EntityCompanion;
import unnamed.Entity;
import unnamed.UserSession;
import unnamed.EntityProperty;
import unnamed.StringConcat;
import unnamed.ModelLookup;
import unnamed.DatabaseProvider;
import unnamed.JsonOutput;
import unnamed.CollectionText;
import unnamed.DateFormats;

public class ReminderMarker extends MoneyOperation{
    /**
     * Property-to-column lookup filled by the static block below. Each property maps to a
     * one-element column array, and user, incomeInstrument, outcomeInstrument and notify have no
     * entry.
     */
    protected static Map<EntityProperty, String[]> columnForProperty = new HashMap();
    /**
     * Column order that fromCursor reads by position: index 0 is id, 8 is state and 17 is
     * isForecast.
     */
    protected static String[] columns = {"id", "user", "date", "income", "outcome", "changed", "incomeInstrument", "outcomeInstrument", "state", "reminder", "incomeAccount", "outcomeAccount", "comment", "payee", "merchant", "notify", "tag", "isForecast"};

    public Boolean isForecast;
    public Boolean notify;
    public String reminder;

    static {
        EntityCompanion entityCompanion = Entity.Companion;
        entityCompanion.getClass();
        columnForProperty.put(Entity.ID, new String[]{"id"});
        entityCompanion.getClass();
        columnForProperty.put(Entity.CHANGED, new String[]{"changed"});
        EntityCompanion accountCompanion = AccountProperty.Companion;
        accountCompanion.getClass();
        columnForProperty.put(AccountProperty.INCOME, new String[]{"income"});
        accountCompanion.getClass();
        columnForProperty.put(AccountProperty.OUTCOME, new String[]{"outcome"});
        accountCompanion.getClass();
        columnForProperty.put(AccountProperty.TAG, new String[]{"tag"});
        accountCompanion.getClass();
        columnForProperty.put(AccountProperty.INCOME_ACCOUNT, new String[]{"incomeAccount"});
        accountCompanion.getClass();
        columnForProperty.put(AccountProperty.OUTCOME_ACCOUNT, new String[]{"outcomeAccount"});
        accountCompanion.getClass();
        columnForProperty.put(AccountProperty.COMMENT, new String[]{"comment"});
        accountCompanion.getClass();
        columnForProperty.put(AccountProperty.PAYEE, new String[]{"payee"});
        accountCompanion.getClass();
        columnForProperty.put(AccountProperty.MERCHANT, new String[]{"merchant"});
        EntityCompanion objectCompanion = ObjectProperty.Companion;
        objectCompanion.getClass();
        columnForProperty.put(ObjectProperty.DATE, new String[]{"date"});
        objectCompanion.getClass();
        columnForProperty.put(ObjectProperty.STATE, new String[]{"state"});
        EntityCompanion reminderCompanion = Reminder3.Companion;
        reminderCompanion.getClass();
        columnForProperty.put(Reminder3.REMINDER, new String[]{"reminder"});
        reminderCompanion.getClass();
        columnForProperty.put(Reminder3.IS_FORECAST, new String[]{"isForecast"});
    }

    /**
     * If UserSession.getUserId throws, the exception is swallowed and userId stays unset.
     */
    public ReminderMarker() {
        try {
            this.userId = UserSession.getUserId();
        } catch (Exception e) {}
    }

    public ReminderMarker(String id) throws ObjectTable.ObjectNotFoundException {
        super(id);
    }

    public static String getSQLTable() {
        return "reminderMarker";
    }

    public static ContentValues onBeforeImportObject(SQLiteDatabase database, ObjectTable.Context context, ContentValues values) {
        String asString = values.getAsString("id");
        // Marker ids are collected only for reminder ids that are already keys in context.idIndex.
        // A marker whose reminder has no entry is not recorded, so onImportTable does not count it
        // when deciding deletions.
        HashSet markerIds = (HashSet) context.idIndex.get(values.getAsString("reminder"));
        if (markerIds != null) {
            markerIds.add(asString);
        }
        Cursor cursor = null;
        try {
            // Matches the stored row with the same id, or failing that a row with the same
            // reminder and date. ORDER BY (id = ?) DESC puts an exact id match first, so it wins
            // when both exist. Example: incoming id m2 for reminder r1, where stored row m1 has
            // the same reminder and date, gives _id m1.
            cursor = database.rawQuery("SELECT id FROM `reminderMarker` WHERE id = ? OR (reminder = ? AND date = ?) ORDER BY (id = ?) DESC LIMIT 1", new String[]{asString, values.getAsString("reminder"), values.getAsString("date"), asString});
            if (cursor.moveToFirst()) {
                values.put("_id", cursor.getString(0));
            } else {
                // With no match, _id gets the four-character text "null", not an SQL NULL.
                values.put("_id", "null");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        MoneyObject.prepareForImport(values);
        return values;
    }

    public static void onImportTable(SQLiteDatabase database, ObjectTable.Context context) {
        if (database == null) {
            // Falls back to the shared database when the caller passes none.
            database = DatabaseProvider.getDatabase();
        }
        // The keys are reminder ids, and each value is a HashSet of the marker ids imported for
        // that reminder.
        for (String reminderId : (Set<String>) context.idIndex.keySet()) {
            HashSet markerIds = (HashSet) context.idIndex.get(reminderId);
            // An empty set skips the reminder, so a reminder with no imported markers keeps all of
            // its stored markers.
            if (markerIds.size() > 0) {
                String[] reminderColumns = Reminder.columns;
                // Values are put into the SQL as quoted literals rather than bound arguments, so
                // each one passes through escapeSql first.
                String sql = StringConcat.concat("DELETE FROM `reminderMarker` WHERE reminder = '", escapeSql(reminderId), "'");
                if (markerIds.size() > 0) {
                    HashSet<String> escapedIds = new HashSet<>();
                    for (Object markerId : markerIds) {
                        escapedIds.add(escapeSql((String) markerId));
                    }
                    // Example: reminder r1 with imported ids a and b yields DELETE FROM
                    // `reminderMarker` WHERE reminder = 'r1' AND id NOT IN ('a', 'b'). This
                    // removes r1's stored markers that were absent from this import.
                    StringBuilder builder = ModelLookup.startBuilder(sql, " AND id NOT IN ('");
                    builder.append(CollectionText.join("', '", escapedIds));
                    builder.append("')");
                    sql = builder.toString();
                }
                database.execSQL(sql, new String[0]);
            }
        }
    }

    // Doubles single quotes so a value cannot end the SQL string literal it is placed in
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public void fromCursor(Cursor cursor) throws ParseException {
        // Positions follow the columns array. Indexes 6 and 7 (incomeInstrument,
        // outcomeInstrument) are not read here, and index 8, state, goes into description.
        this.id = (String) ObjectTable.readColumn(String.class, cursor, 0);
        this.userId = (Long) ObjectTable.readColumn(Long.class, cursor, 1);
        String dateString = (String) ObjectTable.readColumn(String.class, cursor, 2);
        // A null date column leaves this.date as it was. A malformed date makes parseMillis throw
        // ParseException out of this method, after id, userId and the earlier fields are already
        // set.
        if (dateString != null) {
            this.date = new Date(DateFormats.parseMillis(dateString));
        }
        this.income = (BigDecimal) ObjectTable.readColumn(BigDecimal.class, cursor, 3);
        this.outcome = (BigDecimal) ObjectTable.readColumn(BigDecimal.class, cursor, 4);
        this.stamp = (Long) ObjectTable.readColumn(Long.class, cursor, 5);
        this.description = (String) ObjectTable.readColumn(String.class, cursor, 8);
        this.reminder = (String) ObjectTable.readColumn(String.class, cursor, 9);
        this.incomeAccountId = (String) ObjectTable.readColumn(String.class, cursor, 10);
        this.outcomeAccountId = (String) ObjectTable.readColumn(String.class, cursor, 11);
        this.comment = (String) ObjectTable.readColumn(String.class, cursor, 12);
        this.payee = (String) ObjectTable.readColumn(String.class, cursor, 13);
        this.merchant = (String) ObjectTable.readColumn(String.class, cursor, 14);
        this.notify = (Boolean) ObjectTable.readColumn(Boolean.class, cursor, 15);
        setTags((String) ObjectTable.readColumn(String.class, cursor, 16));
        this.isForecast = (Boolean) ObjectTable.readColumn(Boolean.class, cursor, 17);
        // A whitespace-only payee or comment becomes null; for example "  " turns into null, while
        // " x " is kept as is, untrimmed.
        String payee = this.payee;
        if (payee != null && payee.trim().length() == 0) {
            this.payee = null;
        }
        String comment = this.comment;
        if (comment == null || comment.trim().length() != 0) {
            return;
        }
        this.comment = null;
    }

    @Override
    public void fromContentValues(ContentValues values) {
        super.fromContentValues(values);
        // The state key fills description, the same field that fromCursor, toJson and
        // toContentValues use for state.
        this.description = (String) ObjectTable.getValue(String.class, values, "state");
        this.reminder = (String) ObjectTable.getValue(String.class, values, "reminder");
        this.notify = (Boolean) ObjectTable.getValue(Boolean.class, values, "notify");
        this.isForecast = (Boolean) ObjectTable.getValue(Boolean.class, values, "isForecast");
    }

    @Override
    public final void toJson(JsonOutput json) throws JSONException {
        // Base fields are written first, then the four marker fields, with state again taken from
        // description.
        super.toJson(json);
        ObjectTable.writeJsonValue(json, "state", this.description);
        ObjectTable.writeJsonValue(json, "reminder", this.reminder);
        ObjectTable.writeJsonValue(json, "notify", this.notify);
        ObjectTable.writeJsonValue(json, "isForecast", this.isForecast);
    }

    @Override
    public final ContentValues toContentValues() {
        // Adds the marker's own keys on top of the base values, so these four keys override any
        // same-named keys set by the superclass.
        ContentValues values = super.toContentValues();
        ObjectTable.putValue(values, "state", this.description);
        ObjectTable.putValue(values, "reminder", this.reminder);
        ObjectTable.putValue(values, "notify", this.notify);
        ObjectTable.putValue(values, "isForecast", this.isForecast);
        return values;
    }
}
