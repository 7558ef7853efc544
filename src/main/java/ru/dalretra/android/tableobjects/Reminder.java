/*
 * Stores a recurring reminder and keeps its reminderMarker rows, one per scheduled date, in step
 * with it. onFillValues runs the schedule. When the start, end, step, points and interval match
 * the stored reminder, it only copies the operation fields onto existing markers. Otherwise it
 * rebuilds markers over the date range, keeps past ones, reuses markers whose date already exists,
 * and then removes all other markers through deleteMarkersExcept. Markers to keep are passed as
 * ids, which markersNotInClause turns into a NOT IN filter, and lastMarker holds the first marker
 * built by the latest rebuild.
 */
package ru.dalretra.android.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.JsonGenerator;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import delegates.PropertyKey;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.mobile.domain.model.ManagedObject;

public class Reminder extends MoneyObject {
    protected static String[] columns = new String[]{"id", "user", "income", "outcome", "changed", "incomeInstrument", "outcomeInstrument", "step", "points", "tag", "startDate", "endDate", "notify", "interval", "incomeAccount", "outcomeAccount", "comment", "payee", "merchant"};
    /**
     * Only the id and changed keys and the MoneyObject fields are mapped here; the schedule
     * columns have no entry.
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
    }

    public Long step;
    public Date endDate;
    public Boolean notify;
    /**
     * Raw set of Long offsets, counted in periods from the start of each cycle; see getPoints.
     */
    public Set points;
    public String interval;
    private ReminderMarker lastMarker;

    /**
     * Deletes marker rows with plain SQL, without loading objects or posting events; ids in
     * saveMarkers are kept.
     */
    public static void deleteMarkers(SQLiteDatabase s, String reminder, Collection saveMarkers) {
        ArrayList<String> args = new ArrayList<String>();
        args.add(reminder);
        String sql = "DELETE FROM `reminderMarker` WHERE reminder = ?" + markersNotInClause(saveMarkers, args);
        s.execSQL(sql, args.toArray());
    }

    /**
     * Appends the kept ids to args and returns the matching SQL fragment. For ["a", null, "b"] it
     * returns " AND id NOT IN (?, ?)" and adds "a" and "b" to args. A null or empty collection
     * returns an empty string, so every marker of the reminder matches.
     */
    private static String markersNotInClause(Collection saveMarkers, List<String> args) {
        if (saveMarkers == null || saveMarkers.size() == 0) {
            return "";
        }
        StringBuilder placeholders = new StringBuilder();
        for (Object marker : saveMarkers) {
            String value = marker == null ? null : marker.toString();
            if (value == null || value.length() == 0) {
                continue;
            }
            placeholders.append(placeholders.length() == 0 ? "?" : ", ?");
            args.add(value);
        }
        // When every entry was skipped, one placeholder with one argument keeps the IN list
        // non-empty, with placeholders and args still in step.
        if (placeholders.length() == 0) {
            placeholders.append("?");
            args.add("");
        }
        return " AND id NOT IN (" + placeholders + ")";
    }

    /**
     * Registers an empty id set for this reminder in the import context's id log before its values
     * are imported, then returns the values after addLowerCaseFields.
     */
    public static ContentValues onBeforeImportObject(SQLiteDatabase s, ObjectTable.Context c, ContentValues values) {
        // Заводим пустой список идентификаторов для импортируемого напоминания
        String id = values.getAsString("id");
        HashSet<String> set = new HashSet<String>();
        c.getIdLog().put(id, set);
        MoneyObject.addLowerCaseFields(values);
        return values;
    }

    @Override
    public void writeJson(JsonGenerator book) {
        super.writeJson(book);
        // The date field is written as startDate, and points as the sorted list from getPoints, so
        // an empty set appears as [0].
        writeJsonValue(book, "startDate", date);
        writeJsonValue(book, "endDate", endDate);
        writeJsonValue(book, "step", step);
        writeJsonValue(book, "interval", interval);
        writeJsonValue(book, "notify", notify);
        writeJsonValue(book, "points", getPoints());
    }

    @Override
    public void copyFrom(MoneyObject object) {
        super.copyFrom(object);
        if (object instanceof Reminder) {
            Reminder reminder = (Reminder) object;
            date = reminder.date;
            step = reminder.step;
            endDate = reminder.endDate;
            notify = reminder.notify;
            interval = reminder.interval;
            // Points are copied into a new set so the two reminders do not share one.
            points = reminder.points != null ? Collections.synchronizedSet(new LinkedHashSet<Object>(reminder.points)) : null;
        }
    }

    @Override
    protected void onBeforeDelete() {
        // A reminder without an id has never been saved, so it has no markers to remove.
        if (id == null)
            return;
        deleteAllMarkers();
    }

    @Override
    protected void onFillValues(ContentValues values) {
        // old is the stored version of this reminder. If loading it throws, old stays null and the
        // reminder is treated as new, so no existing markers are looked up or deleted.
        Reminder old = null;
        try {
            old = new Reminder(id);
        } catch (Exception ex) {
        }
        if (old != null && ZenUtils.valuesEqual(old.date, date) && ZenUtils.valuesEqual(old.endDate, endDate) && ZenUtils.valuesEqual(old.step, step) && ZenUtils.valuesEqual(old.points, points) && ZenUtils.valuesEqual(old.interval, interval)) {
            // Расписание не поменялось, обновляем в маркерах только значения операции
            values = super.toContentValues();
            values.remove("id");
            values.remove("user");
            putValue(values, "isForecast", false);
            getContext().getDatabase().update("reminderMarker", values, "reminder = ? AND state != 'deleted'", new String[]{id});
            return;
        }

        lastMarker = null;
        // A null step counts as 0.
        int step = this.step == null ? 0 : this.step.intValue();
        List<Long> points = getPoints();
        ArrayList<String> saveMarkers = new ArrayList<String>();
        Date date1 = DateHelper.getDayStartOffset(date, 0);
        Date today = null;

        if (old != null && old.interval != null) {
            // Прошедшие маркеры сохраняем и помечаем как не прогнозные
            today = DateHelper.getDayStartOffset(new Date(), 0);
            // For a reminder that already had an interval, generation starts at the start of the
            // cycle holding today, and its points before today are skipped, so past markers are
            // not regenerated.
            while (DateHelper.addPeriod(date1, interval, step > 0 ? step : 1).compareTo(today) <= 0) {
                // date1 moves forward in steps of size step, and a null or zero step counts as 1
                // here. It moves only while the next move still lands on or before today. For
                // example, with step 2 and today five periods after the start, date1 ends four
                // periods after the start.
                date1 = DateHelper.addPeriod(date1, interval, step > 0 ? step : 1);
            }
            // Markers dated before today are collected into saveMarkers so the final delete keeps
            // them, then given this reminder's stamp and isForecast false; dates are compared as
            // yyyy-MM-dd text, which sorts like the dates.
            String sql = "SELECT id FROM `reminderMarker` WHERE ";
            String[] whereArgs = new String[]{id, DateHelper.formatDate("yyyy-MM-dd", today)};
            sql += "reminder = ? AND date < ?";
            Cursor cursor = null;
            try {
                cursor = getContext().getDatabase().rawQuery(sql, whereArgs);
                if (cursor.moveToFirst()) {
                    do {
                        saveMarkers.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                    ContentValues cv = new ContentValues();
                    putValue(cv, "changed", stamp);
                    putValue(cv, "isForecast", false);
                    getContext().getDatabase().update("reminderMarker", cv, "reminder = ? AND date < ?", whereArgs);
                }
            } catch (Throwable th) {
                // The cursor is closed on the error path before rethrowing, and again after the
                // normal path.
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
            cursor.close();
        }

        Date date2;
        if (endDate == null) {
            // Without an end date, markers are generated up to 366 days after the first cycle
            // start used.
            date2 = DateHelper.getDayStartOffset(date1, 366);
        } else {
            date2 = DateHelper.getDayStartOffset(endDate, 0);
        }

        Date d = null;
        do {
            for (long point : points) {
                // Points at or beyond step would fall into the next cycle, so they are skipped.
                // With a null interval every point is used once and the outer loop makes a single
                // pass. For step 7 and points {0, 3}, each cycle gets markers at offsets 0 and 3.
                if (point < step || interval == null) {
                    d = DateHelper.addPeriod(date1, interval, (int) point);
                    // today is null when the old reminder had no interval, and then no lower bound
                    // applies; only the upper bound date2 is checked.
                    if (d.compareTo(date2) <= 0 && (today == null || d.compareTo(today) >= 0)) {
                        // Берём существующий маркер на эту дату или создаём новый
                        ReminderMarker marker = null;
                        String forecastId = null;
                        if (old != null) {
                            // Reusing a marker found for the same reminder and day keeps its id,
                            // and it is added to saveMarkers so the final delete spares it.
                            forecastId = ReminderMarker.findIdByReminderAndDate(getContext().getDatabase(), id, DateHelper.formatDate("yyyy-MM-dd", d));
                            if (forecastId != null) {
                                marker = getContext().getObject(ReminderMarker.class, forecastId);
                                if (marker == null)
                                    marker = new ReminderMarker(forecastId);
                            }
                        }
                        if (marker == null) {
                            // A marker with no existing row starts in the planned state.
                            marker = new ReminderMarker();
                            marker.date = d;
                            marker.state = "planned";
                            marker.reminder = id;
                        } else {
                            saveMarkers.add(marker.id);
                        }
                        // Operation fields and the reminder's stamp are copied onto the marker
                        // before it is attached to this reminder's context.
                        marker.copyFrom(this);
                        marker.stamp = stamp;
                        marker.attachContext(getContext());
                        // Cycles move forward and points are sorted, so the first marker kept here
                        // is the earliest one generated in this run.
                        if (lastMarker == null) {
                            lastMarker = marker;
                        }
                    }
                }
            }
            // The loop stops once the latest computed date passes date2, or when no point was ever
            // below step so d is still null. With a null interval it stops after one pass.
            date1 = DateHelper.addPeriod(date1, interval, step);
        } while (d != null && d.compareTo(date2) <= 0 && interval != null);

        if (old != null) {
            // Removes every marker of this reminder that is not in saveMarkers, which holds the
            // past markers and the reused ones.
            deleteMarkersExcept(id, saveMarkers);
        }
    }

    /**
     * Errors are passed to DalreTra.reportError instead of being thrown, so onBeforeDelete does
     * not throw from here.
     */
    public void deleteAllMarkers() {
        if (id == null)
            return;
        try {
            deleteMarkersExcept(id, null);
        } catch (Exception ex) {
            DalreTra.reportError(ex);
        }
    }

    public void deleteMarkersExcept(String reminder, Collection<String> saveMarkers) {
        SaveEvent event = null;
        // A separate context collects the markers so they are saved as one batch to
        // DatabaseManager.getDatabase(), apart from this reminder's own context; the select itself
        // runs on this reminder's context database.
        ObjectTable.Context context = new ObjectTable.Context();
        ArrayList<String> args = new ArrayList<String>();
        args.add(reminder);
        String sql = "SELECT id FROM `reminderMarker` WHERE reminder = ?" + markersNotInClause(saveMarkers, args);
        Cursor cursor = null;
        try {
            cursor = getContext().getDatabase().rawQuery(sql, args.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                do {
                    ReminderMarker marker = new ReminderMarker(cursor.getString(0));
                    marker.attachContext(context);
                    marker.markProcessed();
                } while (cursor.moveToNext());
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        cursor.close();
        event = new ObjectTable.SaveEvent();
        context.saveAllTo(DatabaseManager.getDatabase(), event);
        // A SaveEvent is posted on the event bus only when the save changed something.
        if (event.hasChanges()) {
            DalreTra.getEventBus().post(event);
        }
    }

    public ReminderMarker getLastMarker() {
        return lastMarker;
    }

    protected ArrayList<Long> getPoints() {
        // Returns a sorted copy of points, or [0] when there are none, so each cycle still gets
        // one marker at its start. The sort needs every element to be a Long, which both parsers
        // below ensure.
        ArrayList<Long> points = new ArrayList<Long>();
        if (this.points != null && this.points.size() > 0) {
            points.addAll(this.points);
        } else {
            points.add(Long.valueOf(0L));
        }
        Collections.sort(points);
        return points;
    }

    @Override
    public void fromContentValues(ContentValues values) {
        super.fromContentValues(values);
        step = getValue(Long.class, values, "step");
        date = getValue(Date.class, values, "startDate");
        endDate = getValue(Date.class, values, "endDate");
        notify = getValue(Boolean.class, values, "notify");
        interval = getValue(String.class, values, "interval");
        String sPoints = values.getAsString("points");
        // points is stored as comma-separated text. Blank and non-numeric parts are dropped, so
        // "0,3,,x" gives {0, 3}. An existing set is cleared and reused.
        String[] points = sPoints != null ? sPoints.split(",") : null;
        if (this.points == null) {
            this.points = Collections.synchronizedSet(new LinkedHashSet<Object>());
        }
        this.points.clear();
        if (points != null) {
            for (String s : points) {
                if (s.trim().length() != 0) {
                    try {
                        this.points.add(Long.valueOf(s));
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    @Override
    public void fromCursor(Cursor cursor) throws ParseException {
        int position = 0;
        id = readCursorValue(String.class, cursor, position++);
        user = readCursorValue(Long.class, cursor, position++);
        income = readCursorValue(BigDecimal.class, cursor, position++);
        outcome = readCursorValue(BigDecimal.class, cursor, position++);
        stamp = readCursorValue(Long.class, cursor, position++);
        // Reads follow the columns array, with step at index 7, so incomeInstrument and
        // outcomeInstrument at indexes 5 and 6 are not read here.
        step = readCursorValue(Long.class, cursor, 7);
        position = 8;
        String sPoints = readCursorValue(String.class, cursor, position++);
        String[] points = sPoints != null ? sPoints.split(",") : null;
        if (this.points == null) {
            // Unlike fromContentValues, a missing set is created here as a plain HashSet.
            this.points = new HashSet();
        }
        this.points.clear();
        if (points != null) {
            for (String s : points) {
                if (s.trim().length() != 0) {
                    try {
                        this.points.add(Long.valueOf(s));
                    } catch (Exception ex) {
                    }
                }
            }
        }
        setTagsFromString(readCursorValue(String.class, cursor, position++));
        String sDate = readCursorValue(String.class, cursor, position++);
        // Dates are stored as yyyy-MM-dd text; a null column leaves the current value.
        if (sDate != null)
            date = new Date(DateHelper.parseMillis(sDate, "yyyy-MM-dd"));
        sDate = readCursorValue(String.class, cursor, position++);
        if (sDate != null)
            endDate = new Date(DateHelper.parseMillis(sDate, "yyyy-MM-dd"));
        notify = readCursorValue(Boolean.class, cursor, position++);
        interval = readCursorValue(String.class, cursor, position++);
        incomeAccount = readCursorValue(String.class, cursor, position++);
        outcomeAccount = readCursorValue(String.class, cursor, position++);
        comment = readCursorValue(String.class, cursor, position++);
        payee = readCursorValue(String.class, cursor, position++);
        merchant = readCursorValue(String.class, cursor, position);
        // Blank payee and comment become null.
        if (payee != null && payee.trim().length() == 0)
            payee = null;
        if (comment != null && comment.trim().length() == 0)
            comment = null;
    }

    @Override
    public ContentValues toContentValues() {
        // Adds the schedule columns to the MoneyObject values, with date stored under startDate.
        ContentValues values = super.toContentValues();
        putValue(values, "step", step);
        putValue(values, "points", points);
        putValue(values, "startDate", date);
        putValue(values, "endDate", endDate);
        putValue(values, "notify", notify);
        putValue(values, "interval", interval);
        return values;
    }

    public Reminder() {
        try {
            // New reminders take user from SessionCache.getDefaultInstrumentLid(); if that throws,
            // user keeps its default.
            user = SessionCache.getDefaultInstrumentLid();
        } catch (Exception ex) {
        }
    }

    public Reminder(String id) {
        super(id);
    }

    public static String getSQLTable() {
        return "reminder";
    }
}
