/*
 * Maps record objects to rows of a local SQLite database and back, and serialises their values to
 * JSON and parcels. Subclasses supply the row conversions, the table name through a static
 * getSQLTable method, and optionally a static columns array and an onBeforeImportObject hook; the
 * static helpers find these by reflection. Saving or deleting registers objects in a Context,
 * whose flush writes each class in a fixed order and stamps every written object with one shared
 * timestamp. Keys pending deletion sit in the shared deletedIds map, and appendDeletedFilter keeps
 * those rows out of every query until deleteRow removes the row and the key. A SaveEvent gathers
 * what a flush or import wrote, sorted into inserted, updated and deleted.
 */
package ru.dalretra.android.infrastructure.db.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dalretra.android.DalreTra;

import unnamed.b73;
import unnamed.d73;
import unnamed.dl8;
import unnamed.ka4;
import unnamed.la4;
import unnamed.CommonHelper;
import unnamed.DatabaseHelper;
import unnamed.DateHelper;
import unnamed.DeleteCallback;
import unnamed.Preferences;
import unnamed.SaveCallback;

/**
 * Base of every record class. Five classes (Company, ForeignFormat, Phone, Instrument, User) are
 * keyed by a numeric id and never get a UUID; every other class gets a string UUID from
 * generateId. That split drives equals, generateId and the quoting in appendDeletedFilter.
 */
public abstract class ObjectTable
implements Parcelable {
    /**
     * Reverses writeToParcel: it reads the record class first, then the ContentValues, in that
     * same order.
     */
    public static final Parcelable.Creator<ObjectTable> CREATOR = new Parcelable.Creator<ObjectTable>(){

        public ObjectTable createFromParcel(Parcel parcel) {
            ObjectTable objectTable;
            Constructor<?> constructor;
            Class claz = (Class)parcel.readSerializable();
            try {
                // The record class needs a public no-argument constructor; without one the parcel
                // yields null.
                constructor = claz.getConstructor(new Class[0]);
            }
            catch (Exception e) {
                return null;
            }
            try {
                objectTable = (ObjectTable)constructor.newInstance(new Object[0]);
            }
            catch (Exception e) {
                objectTable = null;
            }
            try {
                // Any failure while filling the object is swallowed, so the caller may get an
                // object with only its default fields.
                objectTable.fromContentValues((ContentValues)parcel.readParcelable(null));
            }
            catch (Exception e) {
                return objectTable;
            }
            return objectTable;
        }

        public ObjectTable[] newArray(int size) {
            return new ObjectTable[size];
        }
    };
    // Ids of objects marked as deleted, by record class; excluded from queries
    public static final HashMap deletedIds = new HashMap<>();
    // Column names by quoted table name
    public static final HashMap tableColumns = new HashMap<>();
    /**
     * Timestamp written onto the object by saveAsync and by Context.flush; a null or zero value
     * makes flush treat the object as modified.
     */
    public Long serverStamp;
    /**
     * String key for UUID classes; when it is null, the numeric lid serves as the key in maps, in
     * deletedIds and in the id column.
     */
    public String id;
    public Long lid;
    /**
     * The next write should be an insert. SaveEvent.record clears it, as it does modified and
     * deleted.
     */
    public boolean insertPending = false;
    public boolean deleted = false;
    public boolean modified = false;
    public boolean marked = false;
    /**
     * Context the object is registered in; saveTo and markDeleted set a temporary one when this is
     * null and clear it after the flush.
     */
    public Context context = null;

    /**
     * Loads the first row whose id column equals localId from the record class's table. This
     * lookup does not apply the deletedIds filter.
     */
    public ObjectTable(String localId) throws ObjectNotFoundException {
        this();
        String[] args = {String.valueOf(localId)};
        ArrayList rows = DatabaseHelper.queryRows(quotedTableName(getRecordClass()), "id = ?", args);
        if (rows.size() == 0) {
            throw new ObjectNotFoundException("Local id: ".concat(String.valueOf(localId)));
        }
        fromContentValues((ContentValues) rows.get(0));
    }

    public ObjectTable() {
    }

    /**
     * Same as readCursorValue, except a missing Boolean reads as false instead of null. The
     * primitive boolean.class still gets null.
     */
    public static Object getCursorValue(Class type, Cursor cursor, int column) {
        Object value = readCursorValue(type, cursor, column, null);
        if (type.equals(Boolean.class) && value == null) {
            return Boolean.FALSE;
        }
        return value;
    }

    /**
     * Converts one cursor column to the requested type. Null, or the literal text "null", gives
     * defaultValue. Types not listed below fall through to a constructor that takes a String.
     */
    public static Object readCursorValue(Class type, Cursor cursor, int column, Object defaultValue) {
        String text = cursor.getString(column);
        if (text == null || text.equals("null")) {
            return defaultValue;
        }
        if (type == Long.class || type == long.class) {
            return cursor.getLong(column);
        }
        if (type == String.class) {
            return text;
        }
        if (type == BigDecimal.class) {
            return new BigDecimal(text);
        }
        if (type == Integer.class) {
            return cursor.getInt(column);
        }
        if (type == Float.class) {
            return cursor.getFloat(column);
        }
        if (type == Double.class) {
            return cursor.getDouble(column);
        }
        // Any text other than "false" or "0" counts as true, so "no" or "1" both read as true.
        if (type == boolean.class || type == Boolean.class) {
            return !text.equals("false") && !text.equals("0");
        }
        if (type == UUID.class) {
            return UUID.fromString(text);
        }
        if (type == Date.class) {
            try {
                // A 10-character date is read as four year digits, then month at 5–6 and day at
                // 8–9. Month 4 becomes 3 because Date months count from zero, and the year is
                // passed minus 1900.
                if (text.length() == 10) {
                    int year = Integer.parseInt(text.substring(0, 4));
                    int month = Integer.parseInt(text.substring(5, 7));
                    int day = Integer.parseInt(text.substring(8, 10));
                    return new Date(year - 1900, month - 1, day);
                }
                // Longer text is treated as a full timestamp. If parsing fails, the
                // String-constructor fallback below is tried with the same text.
                return new Date(DateHelper.parseTimestamp(text));
            }
            catch (Exception e) {
                // falls back to the String constructor below
            }
        }
        // Catches every remaining type, including Date when parsing failed; if no String
        // constructor exists or it throws, defaultValue is returned.
        try {
            return type.getDeclaredConstructor(String.class).newInstance(text);
        }
        catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Queries rows of type's table, minus ids pending deletion, and builds one object per row. Row
     * conversion prefers a fromCursor declared on type itself, then a declared fromContentValues,
     * and otherwise calls the inherited fromContentValues through the object.
     */
    public static ArrayList queryList(Class type, String selection, String[] selectionArgs, String orderBy, String limit) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            String table = quotedTableName(type);
            String[] columns;
            try {
                // A static columns field on the class limits the query to those columns. If the
                // field is absent, a null columns array makes the query select all columns.
                Field columnsField = type.getDeclaredField("columns");
                columnsField.setAccessible(true);
                columns = (String[]) columnsField.get(null);
            }
            catch (Exception e) {
                columns = null;
            }
            cursor = database.query(false, table, columns, appendDeletedFilter(type, selection), selectionArgs, null, null, orderBy, limit);
            ArrayList list = new ArrayList<>(cursor.getCount());
            if (cursor.moveToFirst()) {
                Method fromCursor;
                Method fromValues;
                // getDeclaredMethod only finds methods declared on type itself, not ones it
                // inherits, so a subclass of a record class falls back to the ContentValues path.
                try {
                    fromCursor = type.getDeclaredMethod("fromCursor", Cursor.class);
                    fromValues = null;
                }
                catch (Exception e) {
                    try {
                        fromValues = type.getDeclaredMethod("fromContentValues", ContentValues.class);
                        fromCursor = null;
                    }
                    catch (Exception e2) {
                        fromCursor = null;
                        fromValues = null;
                    }
                }
                do {
                    ObjectTable object;
                    try {
                        object = (ObjectTable) type.getConstructor(new Class[0]).newInstance(new Object[0]);
                    }
                    catch (Exception e) {
                        object = null;
                    }
                    // A row that fails to convert is handed to the thread's uncaught-exception
                    // handler, then the process exits; later rows are never read.
                    try {
                        if (fromCursor != null) {
                            fromCursor.invoke(object, cursor);
                        } else {
                            ContentValues values = new ContentValues(cursor.getColumnCount());
                            DatabaseUtils.cursorRowToContentValues(cursor, values);
                            if (fromValues != null) {
                                fromValues.invoke(object, values);
                            } else {
                                object.fromContentValues(values);
                            }
                        }
                        list.add(object);
                    }
                    catch (Exception e) {
                        String tag = DalreTra.TAG;
                        Thread.currentThread().getUncaughtExceptionHandler()
                                .uncaughtException(Thread.currentThread(), e);
                        System.exit(-1);
                    }
                } while (cursor.moveToNext());
            }
            // Empty when no row matched; never null.
            return list;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counts Transaction rows with no state, leaving out ids pending deletion, and returns 0 when
     * the cursor has no row.
     */
    public static int countNullStateTransactions() {
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getDatabase().query(quotedTableName(Transaction.class), new String[]{"count(*)"},
                    appendDeletedFilter(Transaction.class, "state IS NULL"), null, null, null, null);
            if (!cursor.moveToFirst()) {
                return 0;
            }
            return cursor.getInt(0);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same as readValue, but a missing Boolean becomes false.
     */
    public static Object getValue(Class type, ContentValues values, String key) {
        Object value = readValue(type, values, key, null);
        if (type.equals(Boolean.class) && value == null) {
            return Boolean.FALSE;
        }
        return value;
    }

    /**
     * ContentValues counterpart of readCursorValue. Only boxed types are matched here; a primitive
     * long.class or boolean.class skips its branch and falls back to the String constructor, which
     * those primitives do not have.
     */
    public static Object readValue(Class type, ContentValues values, String key, Object defaultValue) {
        String text = values.getAsString(key);
        if (text == null || text.equals("null")) {
            return defaultValue;
        }
        if (type == Long.class) {
            return values.getAsLong(key);
        }
        if (type == String.class) {
            return text;
        }
        if (type == BigDecimal.class) {
            return new BigDecimal(text);
        }
        if (type == Integer.class) {
            return values.getAsInteger(key);
        }
        if (type == Float.class) {
            return values.getAsFloat(key);
        }
        if (type == Double.class) {
            return values.getAsDouble(key);
        }
        if (type == Boolean.class) {
            return !text.equals("false") && !text.equals("0");
        }
        if (type == UUID.class) {
            return UUID.fromString(text);
        }
        if (type == Date.class) {
            try {
                if (text.length() == 10) {
                    int year = Integer.parseInt(text.substring(0, 4));
                    int month = Integer.parseInt(text.substring(5, 7));
                    int day = Integer.parseInt(text.substring(8, 10));
                    return new Date(year - 1900, month - 1, day);
                }
                return new Date(DateHelper.parseTimestamp(text));
            }
            catch (Exception e) {
                // falls back to the String constructor below
            }
        }
        try {
            return type.getDeclaredConstructor(String.class).newInstance(text);
        }
        catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Stores a collection as one comma-joined string and leaves out items whose text is empty.
     * Example: [1, "", 3] becomes "1,3", and an empty collection becomes SQL NULL.
     */
    public static void putValue(ContentValues values, String key, Object value) {
        if (value instanceof Collection) {
            String joined = null;
            for (Object item : (Collection) value) {
                String text = toSqlString(item);
                if (text.length() > 0) {
                    joined = joined != null ? joined + "," + text : text;
                }
            }
            value = joined;
        }
        if (value == null) {
            values.putNull(key);
        } else {
            values.put(key, toSqlString(value));
        }
    }

    /**
     * Builds ContentValues with backquoted column names and string values, and turns the text
     * "null" into SQL NULL. With a type, only columns that exist in that table are kept; with a
     * null type, every entry passes.
     */
    public static ContentValues filterColumns(ContentValues values, Class type) {
        ContentValues result = new ContentValues();
        String[] columns = null;
        if (type != null) {
            String table = quotedTableName(type);
            HashMap cache = tableColumns;
            if (cache.containsKey(table)) {
                columns = (String[]) cache.get(table);
            } else {
                SQLiteDatabase database = DatabaseHelper.getDatabase();
                Cursor cursor = null;
                try {
                    cursor = database.rawQuery("pragma table_info(" + table + ")", null);
                    if (cursor.moveToFirst()) {
                        columns = new String[cursor.getCount()];
                        int index = 0;
                        do {
                            columns[index] = cursor.getString(1);
                            index++;
                        } while (cursor.moveToNext());
                    }
                }
                finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                cache.put(table, columns);
            }
        }
        if (columns != null) {
            for (int index = 0; index < columns.length; index++) {
                String column = columns[index];
                if (!values.containsKey(column)) continue;
                String text = String.valueOf(values.get(column));
                // Names that are already backquoted are kept as they are, so they are not quoted
                // twice.
                if (column.charAt(0) != '`') {
                    column = "`" + column + "`";
                }
                if (text.equals("null")) {
                    result.putNull(column);
                    continue;
                }
                result.put(column, text);
            }
            return result;
        }
        // No column list is available, so every entry is copied.
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            String text = String.valueOf(entry.getValue());
            String key = entry.getKey();
            if (key.charAt(0) != '`') {
                key = "`" + key + "`";
            }
            if (text.equals("null")) {
                result.putNull(key);
                continue;
            }
            result.put(key, text);
        }
        return result;
    }

    /**
     * Adds an id NOT IN clause for ids in deletedIds. Example: selection "state IS NULL" with ids
     * a and b on a UUID class gives "state IS NULL AND id NOT IN ('a', 'b')". An empty selection
     * gives " id NOT IN (...)" with a leading space.
     */
    public static String appendDeletedFilter(Class type, String selection) {
        HashMap ids = deletedIds;
        if (ids.containsKey(type)) {
            String prefix;
            if (selection != null && selection.length() > 0) {
                prefix = selection.concat(" AND");
            } else {
                prefix = "";
            }
            // these classes use numeric ids, the rest use quoted string ids
            if (type != Company.class && type != ForeignFormat.class && type != Phone.class && type != Instrument.class
                    && type != User.class) {
                // String ids are each wrapped in single quotes by the separator and the outer
                // quotes.
                return new StringBuilder().append(prefix).append(" id NOT IN ('")
                        .append(CommonHelper.join("', '", ids.get(type))).append("')").toString();
            }
            // Numeric ids are joined bare, for example " id NOT IN (3,7)".
            return new StringBuilder().append(prefix).append(" id NOT IN (")
                    .append(CommonHelper.join(",", ids.get(type))).append(")").toString();
        }
        return selection;
    }

    /**
     * Returns the first matching object or null. An exception from the query gives null after its
     * message is passed on to the component looked up through b73.
     */
    public static ObjectTable queryFirst(Class type, String selection, String[] selectionArgs, String orderBy) {
        try {
            ArrayList list = queryList(type, selection, selectionArgs, orderBy, "1");
            if (list.size() > 0) {
                return (ObjectTable) list.get(0);
            }
            return null;
        }
        catch (Exception e) {
            String message = "Exception on fetching " + type.getSimpleName() + ": " + e.getMessage();
            d73 crashlytics = (d73) b73.c().b(d73.class);
            if (crashlytics != null) {
                crashlytics.a.c(message);
                return null;
            }
            // Only reached when that component lookup returns null.
            dl8.j("FirebaseCrashlytics component is not present.");
            return null;
        }
    }

    /**
     * Calls the public static getSQLTable of type and returns null if that call fails.
     */
    public static String getTableName(Class type) {
        try {
            return (String) type.getMethod("getSQLTable", new Class[0]).invoke(null, new Object[0]);
        }
        catch (Exception e) {
            return null;
        }
    }

    public static String quotedTableName(Class type) {
        return "`" + getTableName(type) + "`";
    }

    /**
     * Column name to value for this object, used by upsert, by writeToParcel and as input to
     * filterColumns.
     */
    public abstract ContentValues toContentValues();

    public abstract void fromContentValues(ContentValues values);

    /**
     * Used by queryList when a record class declares it, so rows skip the ContentValues step.
     */
    public abstract void fromCursor(Cursor cursor) throws ParseException;

    public abstract void toJson(la4 writer) throws JSONException;

    /**
     * Converts a value for org.json. Null, an empty collection and an empty array all become
     * JSONObject.NULL. Maps, collections and arrays are converted item by item.
     */
    public static Object toJsonValue(Object value) throws JSONException {
        if (value == null) {
            value = JSONObject.NULL;
        }
        // Trailing zeros are stripped, so 1.500 becomes "1.5" and 100 stays "100" because
        // toPlainString is used. Zero is rebuilt with scale 0, so 0.00 becomes "0".
        if (value instanceof BigDecimal) {
            BigDecimal decimal = (BigDecimal) value;
            return (decimal.signum() == 0 ? new BigDecimal(BigInteger.ZERO, 0) : decimal.stripTrailingZeros())
                    .toPlainString();
        }
        if (value instanceof Date) {
            return DateHelper.format("yyyy-MM-dd", (Date) value);
        }
        if (value instanceof Map) {
            Map map = (Map) value;
            JSONObject object = new JSONObject();
            for (Object key : map.keySet()) {
                object.put(key.toString(), toJsonValue(map.get(key)));
            }
            return object;
        }
        if (value instanceof Collection) {
            Collection collection = (Collection) value;
            if (collection.size() == 0) {
                return JSONObject.NULL;
            }
            JSONArray array = new JSONArray();
            for (Object item : collection) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        // Arrays are cast to Object[], so only arrays of objects pass this step.
        if (value.getClass().isArray()) {
            Object[] items = (Object[]) value;
            if (items.length == 0) {
                return JSONObject.NULL;
            }
            JSONArray array = new JSONArray();
            for (int index = 0; index < items.length; index++) {
                array.put(toJsonValue(items[index]));
            }
            return array;
        }
        return value;
    }

    /**
     * Text form stored in database columns. Null becomes "null", which filterColumns then turns
     * back into SQL NULL.
     */
    public static String toSqlString(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Date) {
            return DateHelper.format("yyyy-MM-dd", (Date) value);
        }
        if (value instanceof BigDecimal) {
            BigDecimal decimal = (BigDecimal) value;
            return (decimal.signum() == 0 ? new BigDecimal(BigInteger.ZERO, 0) : decimal.stripTrailingZeros())
                    .toPlainString();
        }
        return value.toString();
    }

    /**
     * Empty static default; being static, it is hidden rather than overridden by any same-named
     * method in a subclass.
     */
    public static void onImportTable(SQLiteDatabase database, Context context) {
    }

    /**
     * Writes one JSON record into type's table: insert when no row has its id, update otherwise.
     * Returns the reloaded object only when event is non-null and the row can be read back.
     */
    public static ObjectTable importObject(Context context, Class type, JSONObject json, SaveEvent event) throws IllegalAccessException, InvocationTargetException, JSONException {
        ContentValues values = new ContentValues();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = json.get(key);
            // JSON arrays are stored comma-joined and JSON nulls become SQL NULL, the same forms
            // putValue produces.
            if (value != null && !JSONObject.NULL.equals(value)) {
                if (value instanceof JSONArray) {
                    value = CommonHelper.join(",", value);
                }
                values.put(key, value.toString());
                continue;
            }
            values.putNull(key);
        }
        // Without an event nothing is read back and null is returned, even after a successful
        // write.
        boolean reload = event != null;
        SQLiteDatabase database = DatabaseHelper.getDatabase();
        Object[] args = new Object[]{database, context, values};
        ObjectTable objectTable = null;
        // An optional static onBeforeImportObject may rewrite the values or return null to skip
        // the record. Any other reflection failure leaves this method by the declared exceptions.
        try {
            values = (ContentValues) type.getDeclaredMethod("onBeforeImportObject", SQLiteDatabase.class, Context.class,
                    ContentValues.class).invoke(null, args);
        }
        catch (NoSuchMethodException e) {
            // the class has no import hook
        }
        String objectId;
        if (values == null) {
            objectId = null;
        } else {
            objectId = values.getAsString("id");
        }
        // A record without an id is never written.
        if (objectId != null) {
            // A caller-supplied _id names the existing row and skips the lookup; it is removed
            // before writing because it is not a table column.
            String existingId = values.getAsString("_id");
            if (existingId == null) {
                Cursor cursor = null;
                try {
                    cursor = database.query(quotedTableName(type), new String[]{"id"}, "id = ?", new String[]{objectId}, null, null, null);
                    if (cursor.moveToFirst()) {
                        existingId = cursor.getString(0);
                    }
                }
                finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (existingId.equals("null")) {
                existingId = null;
            }
            values.remove("_id");
            // Unlike upsert, the type is passed here, so JSON keys the table lacks are dropped.
            ContentValues filtered = filterColumns(values, type);
            if (existingId == null) {
                database.insertOrThrow(quotedTableName(type), null, filtered);
            } else if (database.update(quotedTableName(type), filtered, "id = ?", new String[]{existingId}) == 0) {
                // The update touched nothing even though a row id was known, so a deletion entry
                // is recorded and the object is not reloaded.
                ContentValues deletion = new ContentValues(3);
                deletion.put("object", getTableName(type));
                deletion.put("object_id", objectId);
                deletion.put("stamp", Long.valueOf(DateHelper.currentTimestamp()));
                database.insertOrThrow("deletion", null, deletion);
                reload = false;
            }
            ArrayList list;
            // The flags set here let SaveEvent.record sort the object as inserted or updated;
            // record clears them afterwards.
            if (reload && (list = queryList(type, "id = ?", new String[]{objectId}, null, null)).size() > 0) {
                objectTable = (ObjectTable) list.get(0);
                if (existingId == null) {
                    objectTable.insertPending = true;
                } else {
                    objectTable.modified = true;
                }
            } else {
                objectTable = null;
            }
        }
        // shouldNotify lets a record class keep its objects out of the event.
        if (event != null && objectTable != null && objectTable.shouldNotify()) {
            event.record(objectTable);
        }
        return objectTable;
    }

    /**
     * Reads a JSON field as type. A missing key, JSON null, any JSONException or an unhandled type
     * gives null. BigDecimal is normalised as in toJsonValue.
     */
    public static Object getJsonValue(Class type, JSONObject object, String key) {
        String text;
        try {
            if (object == null || key == null || JSONObject.NULL.equals(object.get(key))) {
                return null;
            }
            if (type.equals(Long.class)) {
                return object.getLong(key);
            }
            if (type.equals(Boolean.class)) {
                return object.getBoolean(key);
            }
            if (type.equals(Integer.class)) {
                return object.getInt(key);
            }
            if (type.equals(Double.class)) {
                return object.getDouble(key);
            }
            text = object.getString(key);
            if (type.equals(String.class)) {
                return text;
            }
            // Only the Date type leaves the try with text set; it is parsed as a timestamp and
            // passed through DateHelper.shiftDate with 0.
            if (!type.equals(Date.class)) {
                if (type.equals(BigDecimal.class)) {
                    BigDecimal decimal = new BigDecimal(text);
                    if (decimal.signum() == 0) {
                        return new BigDecimal(BigInteger.ZERO, 0);
                    }
                    return decimal.stripTrailingZeros();
                }
                return null;
            }
        }
        catch (JSONException e) {
            return null;
        }
        try {
            return DateHelper.shiftDate(0, new Date(DateHelper.parseTimestamp(text)));
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes value to the streaming writer, recursing into collections, arrays and JSONObjects.
     * With a name, q(name) is called before the value; with no name, the value is written bare, as
     * for array items.
     */
    public static void writeJsonValue(ka4 writer, String name, Object value) throws JSONException {
        // Null and JSON null call v() without a name and w(name) with one, the same calls made for
        // empty collections and arrays below.
        if (value == null || JSONObject.NULL.equals(value)) {
            if (name == null) {
                writer.v();
            } else {
                writer.w(name);
            }
            return;
        }
        // A Date is turned into yyyy-MM-dd text and then falls through to the String branch.
        if (value instanceof Date) {
            value = DateHelper.format("yyyy-MM-dd", (Date) value);
        }
        if (value instanceof Long) {
            if (name == null) {
                writer.N((Long) value);
                return;
            }
            long longValue = (Long) value;
            writer.q(name);
            writer.N(longValue);
            return;
        }
        if (value instanceof BigDecimal) {
            if (name == null) {
                writer.P((BigDecimal) value);
                return;
            }
            BigDecimal decimal = (BigDecimal) value;
            writer.q(name);
            writer.P(decimal);
            return;
        }
        if (value instanceof Integer) {
            if (name == null) {
                writer.H((Integer) value);
                return;
            }
            int intValue = (Integer) value;
            writer.q(name);
            writer.H(intValue);
            return;
        }
        if (value instanceof String) {
            if (name == null) {
                writer.d0((String) value);
                return;
            }
            String text = (String) value;
            writer.q(name);
            writer.d0(text);
            return;
        }
        if (value instanceof Double) {
            if (name == null) {
                writer.y((Double) value);
                return;
            }
            double doubleValue = (Double) value;
            writer.q(name);
            writer.y(doubleValue);
            return;
        }
        if (value instanceof Float) {
            if (name == null) {
                writer.z((Float) value);
                return;
            }
            float floatValue = (Float) value;
            writer.q(name);
            writer.z(floatValue);
            return;
        }
        // An empty collection follows the null path instead of opening an empty array.
        if (value instanceof Collection) {
            Collection collection = (Collection) value;
            if (collection.size() == 0) {
                if (name == null) {
                    writer.v();
                } else {
                    writer.w(name);
                }
                return;
            }
            if (name == null) {
                writer.Z();
            } else {
                writer.q(name);
                writer.Z();
            }
            for (Object item : collection) {
                writeJsonValue(writer, null, item);
            }
            writer.i();
            return;
        }
        // Arrays go through the same steps as collections, cast to Object[].
        if (value.getClass().isArray()) {
            Object[] items = (Object[]) value;
            if (items.length == 0) {
                if (name == null) {
                    writer.v();
                } else {
                    writer.w(name);
                }
                return;
            }
            if (name == null) {
                writer.Z();
            } else {
                writer.q(name);
                writer.Z();
            }
            for (Object item : items) {
                writeJsonValue(writer, null, item);
            }
            writer.i();
            return;
        }
        // A JSONObject is opened with b0(), each key is written recursively, and n() closes it.
        if (value instanceof JSONObject) {
            if (name != null) {
                writer.q(name);
            }
            writer.b0();
            JSONObject object = (JSONObject) value;
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                writeJsonValue(writer, key, object.get(key));
            }
            writer.n();
            return;
        }
        // Any remaining type goes to writeObject.
        if (name == null) {
            writer.writeObject(value);
            return;
        }
        writer.q(name);
        writer.writeObject(value);
    }

    /**
     * A null key is ignored; the value goes through toJsonValue before it is stored.
     */
    public static void putJsonValue(JSONObject object, String key, Object value) throws JSONException {
        if (key == null) {
            return;
        }
        object.put(key, toJsonValue(value));
    }

    /**
     * The stamp is set before the work is queued; the save and the callback are handed to
     * DalreTra.runAsync.
     */
    public final void saveAsync(SaveCallback callback) {
        this.serverStamp = DateHelper.currentTimestamp();
        ObjectTableClosure2 task = new ObjectTableClosure2(this);
        DalreTra.runAsync(new ObjectTableClosure5(task, callback));
    }

    /**
     * Saves on the shared database with no event.
     */
    public final void save() {
        this.saveTo(DatabaseHelper.getDatabase(), false);
    }

    /**
     * Writes this object, together with anything already registered in its context, through
     * Context.flush. Deleted objects are skipped. With notify, the event is posted only when the
     * flush recorded something.
     */
    public final void saveTo(SQLiteDatabase database, boolean notify) {
        if (this.deleted) {
            return;
        }
        // A new object gets a key before it is registered, because registration keys objects by id
        // or lid.
        if (this.id == null && this.lid == null) {
            this.insertPending = true;
            this.generateId();
        }
        if (!this.insertPending) {
            this.modified = true;
        }
        // Without a context, a temporary one holding only this object is flushed, then dropped.
        boolean ownContext = this.context == null;
        SaveEvent event;
        if (notify) {
            event = new SaveEvent();
        } else {
            event = null;
        }
        if (ownContext) {
            this.context = new Context();
            this.context.register(this);
        }
        this.context.flush(database, event);
        if (ownContext) {
            this.context = null;
        }
        // flush records nothing while the LastServerTimestamp preference is 0, so no event is
        // posted then.
        if (notify && event.hasChanges()) {
            DalreTra.getEventBus().f(event);
        }
    }

    /**
     * Moves the object from its current context's map to the new one, keyed by id or, failing
     * that, by lid as text. Passing null just detaches it.
     */
    public final void setContext(Context context) {
        if (this.id == null && this.lid == null) {
            this.insertPending = true;
        }
        Context current = this.context;
        if (current != context) {
            if (current != null) {
                Class recordClass = this.getRecordClass();
                HashMap objects = (HashMap) current.objectsByClass.get(recordClass);
                if (objects != null) {
                    String key = this.id;
                    objects.remove(key == null ? String.valueOf(this.lid) : key);
                }
            }
            this.context = context;
            if (context != null) {
                context.register(this);
            }
        }
    }

    /**
     * importObject checks this before it adds the object to its event.
     */
    public boolean shouldNotify() {
        return true;
    }

    /**
     * Non-syncable objects leave no entry in the deletion table, and upsert skips its check of
     * that table for them.
     */
    public boolean isSyncable() {
        return !(this instanceof ReminderMarker);
    }

    /**
     * Called by upsert just before an insert, and before generateId runs.
     */
    public void onBeforeInsert() {
    }

    /**
     * Called by upsert before it builds values for an update, including the retry after a failed
     * insert.
     */
    public void onBeforeUpdate() {
    }

    /**
     * No file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Marks the object deleted right away and adds its key to deletedIds, so queries skip it
     * before the row is gone. An object that was never saved only gets its callback run on the UI
     * thread.
     */
    public final void deleteAsync(DeleteCallback callback) {
        this.insertPending = false;
        this.modified = false;
        this.deleted = true;
        if (this.id == null && this.lid == null) {
            DalreTra.runOnUiThread(new ObjectTableClosure3(callback));
            return;
        }
        Class recordClass = this.getRecordClass();
        String key = this.id;
        if (key == null) {
            key = String.valueOf(this.lid);
        }
        HashMap ids = deletedIds;
        if (!ids.containsKey(recordClass)) {
            ids.put(recordClass, new ArrayList<>());
        }
        ((ArrayList) ids.get(recordClass)).add(key);
        ObjectTableClosure4 task = new ObjectTableClosure4(this);
        DalreTra.runAsync(new ObjectTableClosure5(task, callback));
    }

    /**
     * Two records can be equal only when both record classes are in the same key group (UUID
     * versus numeric id). UUID classes compare ids when either id is set; otherwise, and for the
     * numeric group, the runtime classes must match and the lids are compared.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other != null && other instanceof ObjectTable) {
            ObjectTable objectTable = (ObjectTable) other;
            Class otherClass = objectTable.getRecordClass();
            boolean otherUsesId = otherClass != Company.class && otherClass != ForeignFormat.class && otherClass != Phone.class
                    && otherClass != Instrument.class && otherClass != User.class;
            Class ownClass = this.getRecordClass();
            boolean ownUsesId = ownClass != Company.class && ownClass != ForeignFormat.class && ownClass != Phone.class
                    && ownClass != Instrument.class && ownClass != User.class;
            if (otherUsesId == ownUsesId) {
                Class recordClass = this.getRecordClass();
                if (recordClass != Company.class && recordClass != ForeignFormat.class && recordClass != Phone.class
                        && recordClass != Instrument.class && recordClass != User.class) {
                    String otherId = objectTable.id;
                    if (otherId != null || this.id != null) {
                        return CommonHelper.areEqual(otherId, this.id);
                    }
                }
                if (objectTable.getClass() == this.getClass()) {
                    return CommonHelper.areEqual(objectTable.lid, this.lid);
                }
            }
        }
        return false;
    }

    /**
     * Synchronous delete on the shared database, with no event.
     */
    public final void delete() {
        this.markDeleted(DatabaseHelper.getDatabase(), false);
    }

    /**
     * Like deleteAsync but synchronous: it adds the key to deletedIds, marks the object deleted
     * and flushes, and that flush removes the row through deleteRow.
     */
    public final void markDeleted(SQLiteDatabase database, boolean notify) {
        this.insertPending = false;
        this.modified = false;
        // An unsaved object has no row. It is marked deleted only when notify is false.
        if (this.id == null && this.lid == null) {
            if (!notify) {
                this.deleted = true;
            }
            return;
        }
        Class recordClass = this.getRecordClass();
        String key = this.id;
        if (key == null) {
            key = String.valueOf(this.lid);
        }
        HashMap ids = deletedIds;
        if (!ids.containsKey(recordClass)) {
            ids.put(recordClass, new ArrayList<>());
        }
        ((ArrayList) ids.get(recordClass)).add(key);
        this.deleted = true;
        SaveEvent event;
        if (notify) {
            event = new SaveEvent();
        } else {
            event = null;
        }
        // Uses a temporary context the same way saveTo does.
        boolean ownContext = this.context == null;
        if (ownContext) {
            this.context = new Context();
            this.context.register(this);
        }
        this.context.flush(database, event);
        if (ownContext) {
            this.context = null;
        }
        if (notify && event.hasChanges()) {
            DalreTra.getEventBus().f(event);
        }
    }

    /**
     * Follows the same key order as equals: id, then lid, then identity.
     */
    @Override
    public final int hashCode() {
        String key = this.id;
        if (key != null) {
            return key.hashCode();
        }
        Long localId = this.lid;
        if (localId != null) {
            return localId.hashCode();
        }
        return super.hashCode();
    }

    public Class getRecordClass() {
        return this.getClass();
    }

    /**
     * True for objects with no key yet or with an insert still pending.
     */
    public final boolean isNew() {
        return this.insertPending || this.id == null && this.lid == null;
    }

    /**
     * Numeric-id classes get nothing here, and an existing id is never replaced.
     */
    public void generateId() {
        if (this.id == null) {
            Class recordClass = this.getRecordClass();
            if (recordClass != Company.class && recordClass != ForeignFormat.class && recordClass != Phone.class
                    && recordClass != Instrument.class && recordClass != User.class) {
                this.id = UUID.randomUUID().toString();
                this.insertPending = true;
            }
        }
    }

    /**
     * Called by deleteRow before the row is deleted.
     */
    public void beforeDelete() {
    }

    /**
     * Called by upsert on the values from toContentValues before they are written.
     */
    public void adjustValues(ContentValues values) {
    }

    /**
     * The record class goes first so CREATOR can construct the right subclass. A failure in
     * toContentValues leaves the values out of the parcel.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeSerializable(this.getRecordClass());
        try {
            parcel.writeParcelable(this.toContentValues(), flags);
        }
        catch (Exception e) {
            // values are left out of the parcel
        }
    }

    /**
     * Called by upsert after a write that counted as an insert or update.
     */
    public void afterSave() {
    }

    /**
     * Deletes this object's row by id, or by lid when id is null, and for syncable classes records
     * a deletion entry. Its key is then dropped from deletedIds and deleted is set. Errors are
     * reported and rethrown.
     */
    public final void deleteRow(SQLiteDatabase database) {
        try {
            this.beforeDelete();
            String key = this.id;
            if (key != null || this.lid != null) {
                if (key == null) {
                    key = String.valueOf(this.lid);
                }
                database.delete(quotedTableName(this.getRecordClass()), "id = ?", new String[]{key});
                if (this.isSyncable()) {
                    try {
                        ContentValues values = new ContentValues();
                        values.put("object", getTableName(this.getRecordClass()));
                        values.put("object_id", key);
                        values.put("stamp", Long.valueOf(DateHelper.currentTimestamp()));
                        database.insert("deletion", null, values);
                    }
                    catch (SQLiteConstraintException e) {
                        // deletion is already recorded
                    }
                }
                // The row is gone now, so the filter no longer needs this key; only one copy of a
                // duplicated key is removed.
                ArrayList ids = (ArrayList) deletedIds.get(this.getRecordClass());
                if (ids != null) {
                    ids.remove(key);
                }
            }
            this.deleted = true;
        }
        catch (Exception e) {
            DalreTra.reportError(e);
            throw e;
        }
    }

    /**
     * Writes the object as an update or insert and leaves flags that SaveEvent.record uses to sort
     * it. If neither write happens, the object ends up marked deleted. Errors are reported and
     * rethrown.
     */
    public void upsert(SQLiteDatabase database) {
        try {
            // Objects with no key, or with an insert pending, go straight to insert; the rest try
            // update first.
            boolean insert = this.id == null && this.lid == null || this.insertPending;
            boolean update = !insert;
            if (!insert) {
                this.onBeforeUpdate();
                ContentValues values = this.toContentValues();
                this.adjustValues(values);
                Object key = this.id;
                if (key == null) {
                    Long localId = this.lid;
                    if (localId != null) {
                        key = localId;
                    }
                }
                String[] args = {String.valueOf(key)};
                // filterColumns gets a null type here, so every value is written. An update that
                // matches no row becomes an insert.
                if (database.update(quotedTableName(this.getRecordClass()), filterColumns(values, null), "id = ?", args) == 0) {
                    insert = true;
                    update = false;
                }
            }
            if (insert) {
                // an object deleted before must not be inserted again
                if ((this.id != null || this.lid != null) && this.isSyncable()) {
                    // Finding a deletion entry for this table and key means neither write happens.
                    String table = getTableName(this.getRecordClass());
                    String key = this.id;
                    String[] args = {table, key == null ? String.valueOf(this.lid) : key};
                    Cursor cursor = null;
                    try {
                        cursor = database.rawQuery("SELECT object_id FROM `deletion` WHERE object = ? AND object_id = ? LIMIT 1",
                                args);
                        if (cursor.moveToFirst()) {
                            insert = false;
                            update = false;
                        }
                    }
                    finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                if (insert) {
                    try {
                        this.onBeforeInsert();
                        // generateId runs after onBeforeInsert, so that hook may already have set
                        // the id.
                        this.generateId();
                        ContentValues values = this.toContentValues();
                        this.adjustValues(values);
                        database.insertOrThrow(quotedTableName(this.getRecordClass()), null, filterColumns(values, null));
                    }
                    catch (SQLiteConstraintException e) {
                        // An insert that hits a constraint is retried as an update; if the update
                        // also matches nothing, neither write counts.
                        this.onBeforeUpdate();
                        ContentValues values = this.toContentValues();
                        this.adjustValues(values);
                        Object key = this.id;
                        if (key == null) {
                            Long localId = this.lid;
                            if (localId != null) {
                                key = localId;
                            }
                        }
                        String[] args = {String.valueOf(key)};
                        if (database.update(quotedTableName(this.getRecordClass()), filterColumns(values, null), "id = ?", args) == 0) {
                            insert = false;
                            update = false;
                        }
                    }
                }
            }
            // Example: an insert blocked by a deletion entry leaves insert and update both false,
            // so the object is marked deleted and afterSave is skipped.
            if (!insert && !update) {
                this.insertPending = false;
                this.modified = false;
                this.deleted = true;
            } else {
                this.deleted = false;
                if (insert) {
                    this.insertPending = true;
                }
                if (update) {
                    this.modified = true;
                }
                this.afterSave();
            }
        }
        catch (Exception e) {
            DalreTra.reportError(e);
            throw e;
        }
    }

    /**
     * Callback that is given the open database.
     */
    public static interface DbRunnable {
        public void run(SQLiteDatabase database);
    }

    /**
     * Collects objects to write and writes them in one flush. Objects are grouped by record class
     * and keyed by id, or by lid as text, so registering the same key twice keeps the later
     * object.
     */
    public static class Context {
        // Record classes in the order they are written to the database
        public static final Class[] saveOrder = {Instrument.class, InstrumentRate.class, Company.class, Phone.class,
                ForeignFormat.class, SMS.class, Transaction.class, Reminder.class, ReminderMarker.class,
                PluginConnection.class, Notification.class, Challenge.class, Budget.class, Account.class, Tag.class,
                Merchant.class, User.class};
        /**
         * Record class to a map of key text to object.
         */
        public final HashMap objectsByClass = new HashMap<>();
        public final HashMap objectLists;
        /**
         * Set only while flush runs, then reset to null.
         */
        public SQLiteDatabase database;

        public Context() {
            new HashMap<>();
            this.objectLists = new HashMap<>();
            this.database = null;
        }

        /**
         * Key is the id, or the lid as text, the same form register uses.
         */
        public final ObjectTable find(Class recordClass, String key) {
            HashMap objects = (HashMap) this.objectsByClass.get(recordClass);
            if (objects != null) {
                return (ObjectTable) objects.get(key);
            }
            return null;
        }

        /**
         * Non-deleted objects get a key if they lack one, and modified is set to the reverse of
         * insertPending. Deleted objects keep their flags.
         */
        public final void register(ObjectTable objectTable) {
            if (!objectTable.deleted) {
                if (objectTable.id == null && objectTable.lid == null) {
                    objectTable.insertPending = true;
                    objectTable.generateId();
                }
                objectTable.modified = !objectTable.insertPending;
            }
            Class recordClass = objectTable.getRecordClass();
            HashMap byClass = this.objectsByClass;
            HashMap objects = (HashMap) byClass.get(recordClass);
            if (objects == null) {
                objects = new HashMap<>();
                byClass.put(recordClass, objects);
            }
            String key = objectTable.id;
            objects.put(key == null ? String.valueOf(objectTable.lid) : key, objectTable);
        }

        /**
         * Writes every pending object, class by class in saveOrder, and returns false when nothing
         * was written. A class missing from saveOrder is never written.
         */
        public final boolean flush(SQLiteDatabase database, SaveEvent event) {
            this.database = database;
            HashMap byClass = this.objectsByClass;
            boolean inTransaction;
            // A transaction is opened only when Reminder objects are registered; other flushes
            // write without one.
            if (byClass.containsKey(Reminder.class)) {
                this.database.beginTransactionNonExclusive();
                inTransaction = true;
            } else {
                inTransaction = false;
            }
            SaveEvent target;
            // Nothing is recorded into the event while the LastServerTimestamp preference is 0.
            if (Preferences.getPreferences().getLong("LastServerTimestamp", 0L) == 0L) {
                target = null;
            } else {
                target = event;
            }
            try {
                Class[] order = saveOrder;
                long stamp = 0L;
                // 17 is the length of saveOrder.
                for (int index = 0; index < 17; index++) {
                    HashMap objects = (HashMap) byClass.get(order[index]);
                    if (objects != null && objects.size() > 0) {
                        for (ObjectTable objectTable : (Collection<ObjectTable>) objects.values()) {
                            Long serverStamp = objectTable.serverStamp;
                            // Objects without a stamp are written even when no flag asks for it.
                            if ((serverStamp == null || serverStamp.longValue() == 0L) && !objectTable.deleted) {
                                objectTable.modified = true;
                            }
                            if (!objectTable.insertPending && !objectTable.deleted && !objectTable.modified) {
                                continue;
                            }
                            // The stamp is taken on the first object that needs writing, and every
                            // later object in this flush gets the same value.
                            if (stamp == 0L) {
                                stamp = DateHelper.currentTimestamp();
                            }
                            objectTable.serverStamp = stamp;
                            if (objectTable.deleted) {
                                objectTable.deleteRow(database);
                            } else {
                                objectTable.upsert(database);
                            }
                            if (target != null) {
                                target.record(objectTable);
                            }
                        }
                    }
                }
                // After setTransactionSuccessful and endTransaction, inTransaction is cleared so
                // the finally block does not end the transaction a second time.
                if (inTransaction) {
                    this.database.setTransactionSuccessful();
                    this.database.endTransaction();
                    inTransaction = false;
                }
                if (stamp <= 0L) {
                    return false;
                }
                // Stores one less than the shared stamp. Example: stamp 5000 stores 4999.
                Preferences.setLastChangeStamp(stamp - 1L);
            }
            finally {
                // Reached with a transaction still open only when an exception was thrown, and
                // ending it without success rolls the writes back.
                if (inTransaction) {
                    this.database.endTransaction();
                }
                this.database = null;
            }
            return true;
        }
    }

    /**
     * Maps from record class to the objects a flush or import wrote; each map stays null until
     * something lands in it.
     */
    public static class SaveEvent {
        public HashMap inserted = null;
        public HashMap updated = null;
        public HashMap deleted = null;
        public boolean handled = false;

        /**
         * True once any object was recorded as inserted, updated or deleted.
         */
        public final boolean hasChanges() {
            return this.inserted != null || this.updated != null || this.deleted != null;
        }

        /**
         * True when any of the three maps has an entry for recordClass.
         */
        public final boolean hasChangesFor(Class recordClass) {
            HashMap inserted = this.inserted;
            if (inserted == null || !inserted.containsKey(recordClass)) {
                HashMap updated = this.updated;
                if (updated == null || !updated.containsKey(recordClass)) {
                    HashMap deleted = this.deleted;
                    if (deleted == null || !deleted.containsKey(recordClass)) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Sorts the object by its flags, with deleted first, then insertPending, then modified. An
         * object is added once per list, by equals. All three flags are cleared afterwards, even
         * when none was set.
         */
        public final void record(ObjectTable objectTable) {
            if (objectTable == null) {
                return;
            }
            HashMap target;
            if (objectTable.deleted) {
                if (this.deleted == null) {
                    this.deleted = new HashMap<>();
                }
                target = this.deleted;
            } else if (objectTable.insertPending) {
                if (this.inserted == null) {
                    this.inserted = new HashMap<>();
                }
                target = this.inserted;
            } else if (objectTable.modified) {
                if (this.updated == null) {
                    this.updated = new HashMap<>();
                }
                target = this.updated;
            } else {
                target = null;
            }
            if (target != null) {
                if (!target.containsKey(objectTable.getRecordClass())) {
                    target.put(objectTable.getRecordClass(), new ArrayList<>());
                }
                // contains uses the key-based equals, so a second object with the same key is not
                // added.
                if (!((ArrayList) target.get(objectTable.getRecordClass())).contains(objectTable)) {
                    ((ArrayList) target.get(objectTable.getRecordClass())).add(objectTable);
                }
            }
            // Clearing deleted here means an object recorded as deleted no longer shows as deleted
            // afterwards.
            objectTable.insertPending = false;
            objectTable.modified = false;
            objectTable.deleted = false;
        }
    }

    /**
     * Base of the not-found and deleted failures below.
     */
    public static class ValidationException
    extends Exception {
        public ValidationException() {
        }

        public ValidationException(String message) {
            super(message);
        }
    }

    /**
     * Thrown by the localId constructor when no row has that id.
     */
    public static class ObjectNotFoundException
    extends ValidationException {
        public ObjectNotFoundException(String message) {
            super(message);
        }
    }

    /**
     * Subtype of ValidationException for a deleted object.
     */
    public static class ObjectDeletedException
    extends ValidationException {
        public ObjectDeletedException(String message) {
            super(message);
        }
    }

}
