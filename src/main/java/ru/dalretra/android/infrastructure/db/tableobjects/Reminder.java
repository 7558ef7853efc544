/*
 * Maps rows of the reminder table onto a MoneyObject, adding a step, a set of point numbers, start
 * and end dates, a notify flag and an interval. When reading ContentValues, MoneyObject first
 * fills the shared money fields and the reminder values are added after, while cursor reads take
 * every field by column index here. Writes and JSON output likewise extend what MoneyObject
 * produces, and the start date lives in the inherited date field. Before deletion the reminder
 * removes its reminderMarker rows through a separate Context and posts a SaveEvent when that flush
 * changed anything.
 */
package ru.dalretra.android.infrastructure.db.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

import ru.dalretra.android.DalreTra;
import ru.dalretra.mobile.domain.model.entity.AccountProperty;

import unnamed.DatabaseProvider;
import unnamed.DateParser;
import unnamed.Entity;
import unnamed.EntityProperty;
import unnamed.JsonData;
import unnamed.UserSession;

public class Reminder extends MoneyObject {
    /**
     * The order matches the indexes fromCursor uses, for example step at 7, points at 8 and
     * merchant at 18.
     */
    protected static String[] columns = new String[]{"id", "user", "income", "outcome", "changed", "incomeInstrument", "outcomeInstrument", "step", "points", "tag", "startDate", "endDate", "notify", "interval", "incomeAccount", "outcomeAccount", "comment", "payee", "merchant"};
    /**
     * Only id, changed and the money fields reached through AccountProperty are mapped; step,
     * points, dates, notify and interval have no entry.
     */
    protected static Map<EntityProperty, String[]> columnForProperty = new HashMap();
    public Date endDate;
    public String interval;
    public Boolean notify;
    public Set<Long> points;
    public Long step;

    static {
        columnForProperty.put(Entity.idProperty, new String[]{"id"});
        columnForProperty.put(Entity.changedProperty, new String[]{"changed"});
        Map map = columnForProperty;
        map.put(AccountProperty.incomeProperty, new String[]{"income"});
        map = columnForProperty;
        map.put(AccountProperty.outcomeProperty, new String[]{"outcome"});
        map = columnForProperty;
        map.put(AccountProperty.tagProperty, new String[]{"tag"});
        map = columnForProperty;
        map.put(AccountProperty.incomeAccountProperty, new String[]{"incomeAccount"});
        map = columnForProperty;
        map.put(AccountProperty.outcomeAccountProperty, new String[]{"outcomeAccount"});
        map = columnForProperty;
        map.put(AccountProperty.commentProperty, new String[]{"comment"});
        map = columnForProperty;
        map.put(AccountProperty.payeeProperty, new String[]{"payee"});
        map = columnForProperty;
        map.put(AccountProperty.merchantProperty, new String[]{"merchant"});
    }

    /**
     * The user id comes from the current session; any exception is swallowed, which leaves userId
     * unset.
     */
    public Reminder() {
        try {
            this.userId = UserSession.getUserId();
        } catch (Exception e) {
        }
    }

    public static String getSQLTable() {
        return "reminder";
    }

    /**
     * Overridden with an empty body, so no adjustment is made to reminder values.
     */
    @Override
    public final void adjustValues(ContentValues values) {
    }

    @Override
    public void fromContentValues(ContentValues values) {
        super.fromContentValues(values);
        this.step = (Long) ObjectTable.getValue(Long.class, values, "step");
        this.date = (Date) ObjectTable.getValue(Date.class, values, "startDate");
        this.endDate = (Date) ObjectTable.getValue(Date.class, values, "endDate");
        this.notify = (Boolean) ObjectTable.getValue(Boolean.class, values, "notify");
        this.interval = (String) ObjectTable.getValue(String.class, values, "interval");
        String asString = values.getAsString("points");
        String[] split = asString != null ? asString.split(",") : null;
        // An existing set is reused and cleared rather than replaced; a new one is a synchronized
        // LinkedHashSet, which keeps the parse order.
        if (this.points == null) {
            this.points = Collections.synchronizedSet(new LinkedHashSet());
        }
        this.points.clear();
        if (split != null) {
            // Blank entries are skipped and any entry that Long.valueOf rejects is dropped
            // silently; for "4,,7" the set becomes {4, 7}, and a null value leaves it empty.
            for (String str : split) {
                if (str.trim().length() != 0) {
                    try {
                        this.points.add(Long.valueOf(str));
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    @Override
    public void fromCursor(Cursor cursor) throws ParseException {
        this.id = (String) ObjectTable.readColumn(String.class, cursor, 0);
        this.userId = (Long) ObjectTable.readColumn(Long.class, cursor, 1);
        this.income = (BigDecimal) ObjectTable.readColumn(BigDecimal.class, cursor, 2);
        this.outcome = (BigDecimal) ObjectTable.readColumn(BigDecimal.class, cursor, 3);
        // Column 4, changed, fills serverStamp.
        this.serverStamp = (Long) ObjectTable.readColumn(Long.class, cursor, 4);
        this.step = (Long) ObjectTable.readColumn(Long.class, cursor, 7);
        String str = (String) ObjectTable.readColumn(String.class, cursor, 8);
        String[] split = str != null ? str.split(",") : null;
        // Unlike fromContentValues, a missing set is created here as a plain HashSet.
        if (this.points == null) {
            this.points = new HashSet();
        }
        this.points.clear();
        if (split != null) {
            for (String str2 : split) {
                if (str2.trim().length() != 0) {
                    try {
                        this.points.add(Long.valueOf(str2));
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Column 9 holds the tags as one string, which is handed to setTags.
        setTags((String) ObjectTable.readColumn(String.class, cursor, 9));
        String str3 = (String) ObjectTable.readColumn(String.class, cursor, 10);
        // A null date column leaves date unchanged; a non-null one is parsed by DateParser and may
        // throw ParseException.
        if (str3 != null) {
            this.date = new Date(DateParser.parseMillis(str3));
        }
        str3 = (String) ObjectTable.readColumn(String.class, cursor, 11);
        if (str3 != null) {
            this.endDate = new Date(DateParser.parseMillis(str3));
        }
        this.notify = (Boolean) ObjectTable.readColumn(Boolean.class, cursor, 12);
        this.interval = (String) ObjectTable.readColumn(String.class, cursor, 13);
        this.incomeAccountId = (String) ObjectTable.readColumn(String.class, cursor, 14);
        this.outcomeAccountId = (String) ObjectTable.readColumn(String.class, cursor, 15);
        this.comment = (String) ObjectTable.readColumn(String.class, cursor, 16);
        this.payee = (String) ObjectTable.readColumn(String.class, cursor, 17);
        this.merchant = (String) ObjectTable.readColumn(String.class, cursor, 18);
        // Only payee and comment are normalized: blank text becomes null, while merchant is kept
        // as read.
        if (this.payee != null && this.payee.trim().length() == 0) {
            this.payee = null;
        }
        if (this.comment != null && this.comment.trim().length() == 0) {
            this.comment = null;
        }
    }

    @Override
    public final ContentValues toContentValues() {
        // Starts from MoneyObject's values and adds the reminder columns on top.
        ContentValues contentValues = super.toContentValues();
        ObjectTable.putValue(contentValues, "step", this.step);
        ObjectTable.putValue(contentValues, "points", this.points);
        ObjectTable.putValue(contentValues, "startDate", this.date);
        ObjectTable.putValue(contentValues, "endDate", this.endDate);
        ObjectTable.putValue(contentValues, "notify", this.notify);
        ObjectTable.putValue(contentValues, "interval", this.interval);
        return contentValues;
    }

    @Override
    public final void toJson(JsonData jsonData) throws JSONException {
        super.toJson(jsonData);
        ObjectTable.writeJsonValue(jsonData, "startDate", this.date);
        ObjectTable.writeJsonValue(jsonData, "endDate", this.endDate);
        ObjectTable.writeJsonValue(jsonData, "step", this.step);
        ObjectTable.writeJsonValue(jsonData, "interval", this.interval);
        ObjectTable.writeJsonValue(jsonData, "notify", this.notify);
        List arrayList = new ArrayList();
        // An empty or null points set is written as [0], so the JSON always carries at least one
        // entry; entries are sorted ascending, so {30, 10} becomes [10, 30].
        if (this.points == null || this.points.size() <= 0) {
            arrayList.add(Long.valueOf(0));
        } else {
            arrayList.addAll(this.points);
        }
        Collections.sort(arrayList);
        ObjectTable.writeJsonValue(jsonData, "points", arrayList);
    }

    @Override
    public final void beforeDelete() {
        // A reminder without an id has no markers to remove; failures are reported through
        // DalreTra.reportError and not rethrown, so beforeDelete returns normally.
        if (this.id != null) {
            try {
                removeMarkers(this.id);
            } catch (Exception e) {
                DalreTra.reportError(e);
            }
        }
    }

    public final void removeMarkers(String reminderId) throws ObjectNotFoundException {
        // Markers are collected in a fresh Context, which is flushed on its own once the cursor
        // has been read.
        Context context = new Context();
        Cursor cursor = null;
        try {
            // The lookup runs on the database of the reminder's own context.
            cursor = this.context.database.rawQuery("SELECT id FROM `reminderMarker` WHERE reminder = ?", new String[]{reminderId});
            if (cursor.moveToFirst()) {
                do {
                    // Each marker is loaded by id, which may throw ObjectNotFoundException, then
                    // attached to the local context and flagged deleted for the flush.
                    ObjectTable reminderMarker = new ReminderMarker(cursor.getString(0));
                    reminderMarker.setContext(context);
                    reminderMarker.deleted = true;
                } while (cursor.moveToNext());
            }
        } catch (Throwable th) {
            // The cursor is closed both on the failure path here and on the success path below.
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        cursor.close();
        SaveEvent saveEvent = new SaveEvent();
        context.flush(DatabaseProvider.getDatabase(), saveEvent);
        // The SaveEvent is posted on the event bus only when the flush recorded changes.
        if (saveEvent.hasChanges()) {
            DalreTra.getEventBus().post(saveEvent);
        }
    }

    /**
     * Passes the id to the MoneyObject constructor, which may throw ObjectNotFoundException.
     */
    public Reminder(String str) throws ObjectNotFoundException {
        super(str);
    }

    public static ContentValues onBeforeImportObject(SQLiteDatabase database, Context context, ContentValues cv) {
        // Registers the incoming id in the context's idIndex with an empty set, then lowercases
        // fields through MoneyObject.putLowerCaseFields; the same ContentValues instance is
        // returned.
        context.idIndex.put(cv.getAsString("id"), new HashSet());
        MoneyObject.putLowerCaseFields(cv);
        return cv;
    }
}
