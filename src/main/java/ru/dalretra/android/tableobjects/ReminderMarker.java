/*
 * Moves reminder markers between SQLite rows, ContentValues and JSON, and drives their lifecycle.
 * On import, onBeforeImportObject runs once per incoming row: it adds the row's id to its
 * reminder's set in the context id log and resolves the local row id. onImportTable then passes
 * each non-empty set to Reminder.deleteMarkers. process turns a marker into an "inserted"
 * Transaction saved in one context with the marker, which mergeInto flags "processed"; markDeleted
 * and saveProcessed save the marker alone, and every one of these calls DalreTraAPI.sync after
 * saving. fromCursor reads columns by position, so it depends on the order of columns.
 */
package ru.dalretra.android.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.JsonGenerator;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.controlaouth.DalreTraAPI;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.support.QueuedCallback;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.mobile.domain.model.ManagedObject;
import delegates.PropertyKey;

/**
 * A planned occurrence of a reminder on one date, stored in the reminderMarker table; its
 * lifecycle state ("processed", "deleted", etc.) lives in the inherited state field and is
 * persisted as the "state" column.
 */
public class ReminderMarker extends MoneyOperation {
    /**
     * The order here is the order of the indexes fromCursor reads, from 0 for id to 17 for
     * isForecast. Positions 6 and 7, the instrument columns, are not read there.
     */
    protected static String[] columns = new String[]{
            "id",
            "user",
            "date",
            "income",
            "outcome",
            "changed",
            "incomeInstrument",
            "outcomeInstrument",
            "state",
            "reminder",
            "incomeAccount",
            "outcomeAccount",
            "comment",
            "payee",
            "merchant",
            "notify",
            "tag",
            "isForecast"
    };

    /**
     * Maps domain property keys to the table columns that hold them; it is filled once by the
     * static block below.
     */
    protected static Map<PropertyKey, String[]> columnForProperty = new HashMap<>();

    static {
        columnForProperty.put(ManagedObject.Companion.getIdKey(), new String[]{"id"});
        columnForProperty.put(ManagedObject.Companion.getChangedKey(), new String[]{"changed"});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.MoneyObject.Companion.incomeProperty(), new String[]{"income"});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.MoneyObject.Companion.outcomeProperty(), new String[]{"outcome"});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.MoneyObject.Companion.tagProperty(), new String[]{"tag"});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.MoneyObject.Companion.incomeAccountProperty(), new String[]{"incomeAccount"});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.MoneyObject.Companion.outcomeAccountProperty(), new String[]{"outcomeAccount"});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.MoneyObject.Companion.commentProperty(), new String[]{"comment"});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.MoneyObject.Companion.payeeProperty(), new String[]{"payee"});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.MoneyObject.Companion.merchantProperty(), new String[]{"merchant"});

        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.MoneyOperation.Companion.dateProperty(), new String[]{"date"});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.MoneyOperation.Companion.stateProperty(), new String[]{"state"});

        // These two keys come from the domain ReminderMarker statics rather than from the
        // MoneyObject or MoneyOperation companions.
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.ReminderMarker.Statics.getReminderGetter(), new String[]{"reminder"});
        columnForProperty.put(ru.dalretra.mobile.domain.model.entity.ReminderMarker.Statics.getIsForecastGetter(), new String[]{"isForecast"});
    }

    public String reminder;
    public Boolean notify;
    public Boolean isForecast;

    /**
     * The user defaults to SessionCache.getDefaultInstrumentLid(); any exception leaves user as
     * the super constructor set it.
     */
    public ReminderMarker() {
        super();
        try {
            user = SessionCache.getDefaultInstrumentLid();
        } catch (Exception e) {
            // skip
        }
    }

    /**
     * Unlike the no-argument constructor, this one does not assign a default user.
     */
    public ReminderMarker(String insertedId) {
        super(insertedId);
    }

    public static String getSQLTable() {
        return "reminderMarker";
    }

    /**
     * Returns the id of the first row with this reminder and date, or null when none exists. The
     * date is matched as stored text, so callers must pass it in the stored form, which fromCursor
     * reads as "yyyy-MM-dd".
     */
    public static String findIdByReminderAndDate(SQLiteDatabase database, String reminderId, String date) {
        String query = "SELECT id FROM `reminderMarker` WHERE reminder = ? AND date = ? LIMIT 1";
        String[] args = {reminderId, date};
        Cursor cursor = null;
        String result;
        try {
            cursor = database.rawQuery(query, args);
            if (cursor.moveToFirst())
                result = cursor.getString(0);
            else
                result = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    // static

    public static ContentValues onBeforeImportObject(SQLiteDatabase database, ObjectTable.Context context, ContentValues values) {
        // The id the incoming row carries; it may differ from the local row that holds the same
        // reminder and date.
        final String id = values.getAsString("id");

        // registering imported id for futher removal (if outdated)
        HashSet<String> ids = (HashSet<String>) context.getIdLog().get(values.getAsString("reminder"));
        // Ids are collected only for reminders that already have a set in the id log; rows for
        // other reminders are not recorded.
        if (ids != null) {
            ids.add(id);
        }

        // this reminder-date combination can be already
        // exist in the database under different id
        Cursor cursor = null;
        try {
            // "ORDER BY (id = ?) DESC" ranks an exact id match ahead of a row that only shares
            // reminder and date. For example, if the incoming id is B and local rows A and B both
            // have its reminder and date, _id becomes B; if only A exists, _id becomes A.
            cursor = database.rawQuery("SELECT id FROM `reminderMarker` WHERE id = ? OR (reminder = ? AND date = ?) ORDER BY (id = ?) DESC LIMIT 1", new String[]{id, values.getAsString("reminder"), values.getAsString("date"), id});
            if (cursor.moveToFirst()) {
                values.put("_id", cursor.getString(0));
            } else {
                // When nothing matches, _id receives the four-letter text "null", not a SQL NULL.
                values.put("_id", "null");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        MoneyObject.addLowerCaseFields(values);
        return values;
    }

    /**
     * A null database falls back to DatabaseManager.getDatabase().
     */
    public static void onImportTable(SQLiteDatabase database, ObjectTable.Context context) {
        if (database == null)
            database = DatabaseManager.getDatabase();
        for (String reminderId : (Set<String>) context.getIdLog().keySet()) {
            HashSet<String> ids = (HashSet<String>) context.getIdLog().get(reminderId);
            // Reminders with an empty set are skipped, so deleteMarkers is called only with ids
            // that were imported in this run.
            if (ids.size() > 0) {
                Reminder.deleteMarkers(database, reminderId, ids);
            }
        }
    }

    @Override
    public void writeJson(JsonGenerator jsonGenerator) {
        // The base fields are written first, and then the four marker fields.
        super.writeJson(jsonGenerator);
        // The JSON "state" field is taken from state, matching toContentValues and
        // fromContentValues.
        ObjectTable.writeJsonValue(jsonGenerator, "state", state);
        ObjectTable.writeJsonValue(jsonGenerator, "reminder", reminder);
        ObjectTable.writeJsonValue(jsonGenerator, "notify", notify);
        ObjectTable.writeJsonValue(jsonGenerator, "isForecast", isForecast);
    }

    // public

    @Override
    public void copyFrom(MoneyObject object) {
        // A Reminder source supplies only notify, while another marker supplies reminder and
        // notify; isForecast is not copied here.
        super.copyFrom(object);
        if (object instanceof Reminder) {
            notify = ((Reminder) object).notify;
        }
        if (object instanceof ReminderMarker) {
            reminder = ((ReminderMarker) object).reminder;
            notify = ((ReminderMarker) object).notify;
        }
    }

    /**
     * The transaction takes the marker's fields, is marked "inserted" and points back to this
     * marker's id. Its date and stamp stay as copied, and process overrides them.
     */
    public Transaction toInsertedTransaction() {
        Transaction transaction = new Transaction();
        transaction.copyFrom(this);
        transaction.state = "inserted";
        transaction.reminderMarker = this.id;
        return transaction;
    }

    /**
     * The state changes in memory at once, and the sync starts only from the save callback.
     */
    public void markDeleted() {
        state = "deleted";
        saveInBackgroundWithCallback(new QueuedCallback() {
            @Override
            public void onResult(Object... args) {
                DalreTraAPI.sync(null);
            }
        });
    }

    /**
     * Books the planned payment on the given day: the transaction built from this marker is saved
     * with the marker marked processed, in one context; balances follow, then a sync runs.
     */
    public void process(Date date) {
        // Order matters here. The transaction gets the given day (not the marker's own date) and a
        // fresh stamp before mergeInto takes the larger stamp. Both objects are attached to the
        // same context before saveAllAsync, so that one call saves both of them.
        final Transaction transaction = toInsertedTransaction();
        transaction.date = date;
        transaction.stamp = DateHelper.nowSeconds();
        ObjectTable.Context context = new ObjectTable.Context();
        transaction.attachContext(context);
        attachContext(context);
        mergeInto(transaction);
        context.saveAllAsync(new QueuedCallback() {
            @Override
            public void onResult(Object... args) {
                // Balances are updated from the transaction only after the save has finished, and
                // then a sync runs.
                Account.updateBalances(transaction, false, false);
                DalreTraAPI.sync(null);
            }
        });
    }

    /** Shows on the launcher icon how many planned markers are due (dated today or earlier). */
    public static void updateBadgeCount() {
        // Today is formatted as "yyyy-MM-dd", and that format sorts by day as text, so "date <= ?"
        // counts planned markers dated today or earlier.
        int count = ObjectTable.countRows(ReminderMarker.class, "state = 'planned' AND date <= ?",
                new String[]{DateHelper.formatDate("yyyy-MM-dd", new Date())});
        // The count is applied even when it is zero.
        ShortcutBadger.applyCount(DalreTra.getAppContext(), count);
    }

    /** Closes the marker without a transaction and saves it (markProcessed only flags a context object). */
    public void saveProcessed() {
        // Unlike markDeleted, this also refreshes stamp before the background save.
        state = "processed";
        stamp = DateHelper.nowSeconds();
        saveInBackgroundWithCallback(new QueuedCallback() {
            @Override
            public void onResult(Object... args) {
                DalreTraAPI.sync(null);
            }
        });
    }

    /**
     * Flags both objects for update and gives them the same, newer stamp. For example, a
     * transaction stamp of 1000 and a marker stamp of 900 leave both at 1000, while a marker stamp
     * of 1200 sets both to 1200. Nothing is saved here; the caller saves.
     */
    public void mergeInto(Transaction transaction) {
        pendingUpdate = true;
        state = "processed";
        stamp = Math.max(transaction.stamp, stamp);
        transaction.reminderMarker = id;
        transaction.stamp = stamp;
        transaction.pendingUpdate = true;
    }

    @Override
    public void fromContentValues(ContentValues values) {
        super.fromContentValues(values);
        // The marker fields are read after super, so the "state" value here wins over anything
        // super assigned.
        state = ObjectTable.getValue(String.class, values, "state");
        reminder = ObjectTable.getValue(String.class, values, "reminder");
        notify = ObjectTable.getValue(Boolean.class, values, "notify");
        isForecast = ObjectTable.getValue(Boolean.class, values, "isForecast");
    }

    @Override
    public void fromCursor(Cursor cursor) throws ParseException {
        // The indexes follow columns; positions 6 and 7 are skipped.
        id = ObjectTable.readCursorValue(String.class, cursor, 0);
        user = ObjectTable.readCursorValue(Long.class, cursor, 1);
        String string = ObjectTable.readCursorValue(String.class, cursor, 2);
        // A null date column leaves date at its previous value.
        if (string != null)
            date = new Date(DateHelper.parseMillis(string, "yyyy-MM-dd"));
        income = ObjectTable.readCursorValue(BigDecimal.class, cursor, 3);
        outcome = ObjectTable.readCursorValue(BigDecimal.class, cursor, 4);
        stamp = ObjectTable.readCursorValue(Long.class, cursor, 5);
        state = ObjectTable.readCursorValue(String.class, cursor, 8);
        reminder = ObjectTable.readCursorValue(String.class, cursor, 9);
        incomeAccount = ObjectTable.readCursorValue(String.class, cursor, 10);
        outcomeAccount = ObjectTable.readCursorValue(String.class, cursor, 11);
        comment = ObjectTable.readCursorValue(String.class, cursor, 12);
        payee = ObjectTable.readCursorValue(String.class, cursor, 13);
        merchant = ObjectTable.readCursorValue(String.class, cursor, 14);
        notify = ObjectTable.readCursorValue(Boolean.class, cursor, 15);
        setTagsFromString(ObjectTable.readCursorValue(String.class, cursor, 16));
        isForecast = ObjectTable.readCursorValue(Boolean.class, cursor, 17);
        // fix for empty strings
        if (payee != null && payee.trim().length() == 0) payee = null;
        if (comment != null && comment.trim().length() == 0) comment = null;
    }

    @Override
    protected boolean shouldLogDeletion() {
        return false;
    }

    @Override
    public ContentValues toContentValues() {
        // The four marker columns are added to the base values; this mirrors fromContentValues and
        // writeJson.
        ContentValues values = super.toContentValues();
        ObjectTable.putValue(values, "state", state);
        ObjectTable.putValue(values, "reminder", reminder);
        ObjectTable.putValue(values, "notify", notify);
        ObjectTable.putValue(values, "isForecast", isForecast);
        return values;
    }

}
