/*
 * Stores one monthly budget per user and tag, with income and outcome amounts, lock flags and
 * forecast flags. Rows are keyed by a string id of the form tag#date: onBeforeImportObject builds
 * it for rows from the server and ensureId for rows made locally. Locally the total budget has no
 * tag and its total flag set, while on the wire it carries a fixed sentinel tag; import and
 * writeJson convert between these two forms.
 */
package ru.dalretra.android.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.core.JsonGenerator;

import delegates.PropertyKey;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.mobile.domain.model.ManagedObject;

public class Budget extends DateObject
{
    /**
     * fromCursor reads by position in this order, so index 4 is date and 5 total.
     */
    protected static String[]                                 columns = {"id", "user", "changed", "tag", "date", "total", "income", "outcome", "incomeLock", "outcomeLock", "isIncomeForecast", "isOutcomeForecast"};
    protected static Map<PropertyKey, String[]>               columnForProperty;
    static
    {
        Budget.columnForProperty = new HashMap<>();
        // Only id and changed are mapped to properties.
        Budget.columnForProperty.put(ManagedObject.Companion.getIdKey(),      new String[]{"id"});
        Budget.columnForProperty.put(ManagedObject.Companion.getChangedKey(), new String[]{"changed"});
    }

    public Long                                               userId;
    public Boolean                                            total;
    public String                                             tag;
    public BigDecimal                                         income;
    public BigDecimal                                         outcome;
    public Boolean                                            incomeLock;
    public Boolean                                            outcomeLock;
    public Boolean                                            isIncomeForecast;
    public Boolean                                            isOutcomeForecast;

    public static String getSQLTable() {
        return "budget";
    }

    /**
     * The current user's total budget (the row without a tag) of the current month, or null.
     */
    public static Budget getTotalIncomeBudget() {
        return (Budget) fetchFirst(Budget.class, "user = ? AND tag IS NULL AND date = ?", new String[]{
                String.valueOf(SessionCache.getUserLid()), DateHelper.formatDate("yyyy-MM-dd", DateHelper.getMonthStart(new Date()))});
    }

    @Override
    public final void writeJson(final JsonGenerator writer)
    {
        // A missing user is filled from the session and kept in the field, so a later
        // toContentValues stores the same user.
        if (userId == null)
            userId = SessionCache.getUserLid();
        // The total budget is sent with the all-zero tag, the reverse of the mapping in
        // onBeforeImportObject. A null total counts as false.
        if (tag == null && total != null && total)
            writeJsonValue(writer, "tag", "00000000-0000-0000-0000-000000000000");
        else
            writeJsonValue(writer, "tag", tag);
        // The date goes out as yyyy-MM-dd text, the same form used inside ids.
        writeJsonValue(writer, "date", DateHelper.formatDate("yyyy-MM-dd", date));
        writeJsonValue(writer, "user", userId);
        writeJsonValue(writer, "changed", stamp);
        writeJsonValue(writer, "income", income);
        writeJsonValue(writer, "incomeLock", incomeLock);
        writeJsonValue(writer, "outcome", outcome);
        writeJsonValue(writer, "outcomeLock", outcomeLock);
        writeJsonValue(writer, "isIncomeForecast", isIncomeForecast);
        writeJsonValue(writer, "isOutcomeForecast", isOutcomeForecast);
    }

    @Override
    public void fromContentValues(final ContentValues values)
    {
        // The DateObject part sets id and date; id is then read again from the same key, and the
        // server change stamp goes into stamp.
        super.fromContentValues(values);
        id = getValue(String.class, values, "id");
        userId = getValue(Long.class, values, "user");
        stamp = getValue(Long.class, values, "changed");
        tag = getValue(String.class, values, "tag");
        total = getValue(Boolean.class, values, "total");
        income = getValue(BigDecimal.class, values, "income");
        outcome = getValue(BigDecimal.class, values, "outcome");
        incomeLock = getValue(Boolean.class, values, "incomeLock");
        outcomeLock = getValue(Boolean.class, values, "outcomeLock");
        isIncomeForecast = getValue(Boolean.class, values, "isIncomeForecast");
        isOutcomeForecast = getValue(Boolean.class, values, "isOutcomeForecast");
    }

    @Override
    public void fromCursor(final Cursor cursor)
    {
        // Unlike fromContentValues this does not call the parent, so the date is read here
        // directly at index 4.
        id = readCursorValue(String.class, cursor, 0);
        userId = readCursorValue(Long.class, cursor, 1);
        stamp = readCursorValue(Long.class, cursor, 2);
        tag = readCursorValue(String.class, cursor, 3);
        date = readCursorValue(Date.class, cursor, 4);
        total = readCursorValue(Boolean.class, cursor, 5);
        income = readCursorValue(BigDecimal.class, cursor, 6);
        outcome = readCursorValue(BigDecimal.class, cursor, 7);
        incomeLock = readCursorValue(Boolean.class, cursor, 8);
        outcomeLock = readCursorValue(Boolean.class, cursor, 9);
        isIncomeForecast = readCursorValue(Boolean.class, cursor, 10);
        isOutcomeForecast = readCursorValue(Boolean.class, cursor, 11);
    }

    public static final int VERSION = 0;

    /**
     * Приводит присланные значения к формату таблицы: отмечает общий бюджет (нулевой тег) и строит id из тега и даты
     */
    public static ContentValues onBeforeImportObject(final SQLiteDatabase database, final Context context, final ContentValues values)
    {
        // The local `user` holds the tag with whitespace collapsed; the tag in values is only
        // replaced when it is the sentinel.
        final String user = ZenUtils.collapseWhitespaces(values.getAsString("tag"));
        if (user != null && user.equals("00000000-0000-0000-0000-000000000000")) {
            values.put("total", true);
            values.put("tag", (String) null);
        } else {
            // Every other row, including one with no tag, is marked as not total, so imported rows
            // never leave total null.
            values.put("total", false);
        }
        // The id uses the collapsed tag even when it was the sentinel, so a total budget gets the
        // sentinel prefix, the same form ensureId makes when total is true. A row with no tag gets
        // "null#" followed by the date text as sent.
        values.put("id", (user == null ? "null" : user) + "#" + values.getAsString("date"));
        return values;
    }

    @Override
    public final void ensureId()
    {
        // An existing id is kept. Otherwise the local `userId` holds the formatted date, and the
        // id is the sentinel, the tag or "null", then "#" and that date, matching the id an import
        // builds for the same budget.
        if (id != null) return ;
        String userId = DateHelper.formatDate("yyyy-MM-dd", date);
        if (total != null && total)
            id = "00000000-0000-0000-0000-000000000000#" + userId;
        else
            id = (tag == null ? "null" : tag) + "#" + userId; 
    }

    @Override
    public final ContentValues toContentValues()
    {
        // Starts from DateObject's id and date values; id is written again below with the same
        // value.
        final ContentValues values = super.toContentValues();
        if (userId == null)
            userId = SessionCache.getUserLid();
        putValue(values, "id", id);
        putValue(values, "user", userId);
        putValue(values, "changed", stamp);
        putValue(values, "tag", tag);
        putValue(values, "total", total);
        putValue(values, "income", income);
        putValue(values, "incomeLock", incomeLock);
        putValue(values, "outcome", outcome);
        putValue(values, "outcomeLock", outcomeLock);
        putValue(values, "isIncomeForecast", isIncomeForecast);
        putValue(values, "isOutcomeForecast", isOutcomeForecast);
        return values;
    }

}
