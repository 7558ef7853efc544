/*
 * Maps SQLite rows to Java objects and back, and moves their values between Cursor, ContentValues,
 * JSON and Parcel forms. Subclasses describe their table through members that static helpers reach
 * by reflection: getSQLTable, the columns field, and optional fromCursor, fromContentValues and
 * onBeforeImportObject. Reads go through fetchObjects, which adds a NOT IN filter for the ids held
 * in the shared excludedIds map. Writes start in a save method, pass through saveDirect or
 * saveWithContext into Context.saveAllTo, and reach saveToDatabase or deleteFromDatabase for each
 * object, in the fixed order of Context.syncClasses. The flags pendingInsert, pendingUpdate and
 * saved choose insert, update or delete, and SaveEvent collects the results and then clears those
 * flags.
 */
package ru.dalretra.android.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.core.JsonGenerator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.infrastructure.playservices.PlayServicesModule;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.support.QueuedCallback;
import ru.dalretra.android.support.ZenUtils;

import app.session.SessionStorage;

/**
 * Subclasses need a public no-argument constructor, because newInstanceOf uses getConstructor().
 * They also need a public static getSQLTable() and a static columns field declared on the class
 * itself.
 */
public abstract class ObjectTable implements Parcelable {
  /**
   * Rebuilds an object from what writeToParcel wrote: first the table class, then its
   * ContentValues. Any failure, including an uninstantiable class, yields null instead of an
   * exception.
   */
  public static final Parcelable.Creator<ObjectTable> CREATOR =
      new Parcelable.Creator<ObjectTable>() {
        @Override
        public ObjectTable createFromParcel(Parcel parcel) {
          ObjectTable objectTable = null;
          // Must be read before the ContentValues, matching the order in which writeToParcel
          // writes them.
          Class<? extends ObjectTable> cls = (Class) parcel.readSerializable();

          try {
            objectTable = ObjectTable.newInstanceOf(cls);
            // If newInstanceOf returned null, this call throws; the catch below swallows that and
            // the method returns null.
            objectTable.fromContentValues(parcel.<ContentValues>readParcelable(null));
          } catch (Exception ignored) {
            ;
          }

          return objectTable;
        }

        @Override
        public ObjectTable[] newArray(int size) {
          return new ObjectTable[size];
        }
      };
  /**
   * Maps a table class to an ArrayList of id strings that excludeIdsClause hides from fetchObjects
   * and countRows. saveWithCallback and saveWithContext add to it, and deleteFromDatabase removes
   * an id once its row is deleted. All access holds the ObjectTable.class lock.
   */
  private static HashMap excludedIds = new HashMap();
  /**
   * Maps a quoted table name to its column names. getColumnNames fills it on the first lookup for
   * a table and returns the stored array afterwards, including a stored null.
   */
  private static HashMap columnCache = new HashMap();
  /**
   * Text key stored in the id column; ensureId fills it with a random UUID, but only for syncable
   * classes.
   */
  public String id;
  /**
   * Numeric local key. It is used whenever id is null, converted with String.valueOf, both as the
   * row key and as the map key.
   */
  public Long lid;
  /**
   * Seconds value; Context.saveAllTo overwrites it with one shared now-seconds for every object it
   * writes.
   */
  public Long stamp;
  protected boolean pendingInsert = false;
  /**
   * Despite its name, Context.saveAllTo treats true as "delete this row" and SaveEvent.addTable
   * files such objects under deletedTables; saveDirect does nothing while it is true.
   */
  protected boolean saved = false;
  protected boolean pendingUpdate = false;
  protected boolean readOnly = false;
  /**
   * Context that batches this object with others; when null, saveDirect and saveWithContext create
   * a temporary one for a single call.
   */
  private Context context = null;

  public ObjectTable() {
  }

  /**
   * Returns the literal text "null" for a null value, which filterColumns and both readers treat
   * as SQL NULL. Dates become yyyy-MM-dd, and BigDecimal is stripped and printed plain, so 12.500
   * gives "12.5" and 1E+2 gives "100".
   */
  private static String toSqlValue(Object value) {
    return value == null
        ? "null"
        : (value instanceof Date
            ? DateHelper.formatDate("yyyy-MM-dd", (Date) value)
            : (value instanceof BigDecimal
                ? ((BigDecimal) value).stripTrailingZeros().toPlainString()
                : value.toString()));
  }

  public static String[] getColumnNames(Class aClass) {
    String tableName = getQuotedTableName(aClass);
    String[] columns = null;
    if (columnCache.containsKey(tableName)) {
      return (String[]) columnCache.get(tableName);
    } else {
      SQLiteDatabase database = DatabaseManager.getDatabase();
      Cursor cursor = null;

      try {
        cursor = database.rawQuery("pragma table_info(" + tableName + ")", null);
        if (cursor.moveToFirst()) {
          columns = new String[cursor.getCount()];
          int i = 0;
          do {
            // column 1 of table_info holds the column name
            columns[i] = cursor.getString(1);
            i++;
          } while (cursor.moveToNext());
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }

      columnCache.put(tableName, columns);
      return columns;
    }
  }

  private boolean isSyncable() {
    return (isSyncableClass(this.getTableClass()));
  }

  /**
   * Five classes are non-syncable. For them, ensureId never assigns a UUID, equals compares lid
   * and class instead of id, and excludeIdsClause writes their ids unquoted.
   */
  private static boolean isSyncableClass(Class tableClass) {
    return (tableClass != Company.class
        && tableClass != ForeignFormat.class
        && tableClass != Phone.class
        && tableClass != Instrument.class
        && tableClass != User.class);
  }

  /**
   * Imports one JSON object with no Context and posts the SaveEvent on the event bus. The post
   * happens even when the import added nothing to it.
   */
  public static ObjectTable importFromJson(Class tableClass, JSONObject jsonObject) {
    SaveEvent saveEvent = new SaveEvent();
    ObjectTable objectTable = importJsonObject(null, tableClass, jsonObject, saveEvent);
    DalreTra.getEventBus().post(saveEvent);
    return objectTable;
  }

  /**
   * Re-reading the stored object (notify) happens only when a SaveEvent is given, so with a null
   * event this returns null after writing the row.
   */
  public static ObjectTable importValues(
      Context context, Class tableClass, ContentValues contentValues, SaveEvent saveEvent)
      throws IllegalAccessException, InvocationTargetException {
    ObjectTable objectTable = importRow(context, tableClass, contentValues, (saveEvent != null));
    if (saveEvent != null && objectTable != null) saveEvent.addTable(objectTable);
    return objectTable;
  }

  /**
   * Writes one incoming row. The optional static onBeforeImportObject hook may rewrite the values
   * or return null to skip the row. The "_id" key then picks the action: absent means look up an
   * existing row by id, the text "null" means insert, and any other value updates the row whose id
   * equals it. Only a missing hook is tolerated; an exception inside the hook propagates as
   * InvocationTargetException.
   */
  public static ObjectTable importRow(
      Context context, Class tableClass, ContentValues contentValues, boolean notify)
      throws IllegalAccessException, InvocationTargetException {
    SQLiteDatabase database = DatabaseManager.getDatabase();
    String objectId = null;

    try {
      contentValues =
          (ContentValues)
              tableClass
                  .getDeclaredMethod(
                      "onBeforeImportObject",
                      new Class[] {SQLiteDatabase.class, Context.class, ContentValues.class})
                  .invoke(null, database, context, contentValues);
    } catch (NoSuchMethodException ignored) {
    }

    // Rows the hook rejected, and rows without an "id" value, are skipped with no write.
    if (contentValues == null) return null;
    objectId = contentValues.getAsString("id");
    if (objectId == null) return null;

    String id = contentValues.getAsString("_id");

    // Without an "_id", a row whose id column equals the incoming id turns the import into an
    // update; no such row means an insert.
    if (id == null) {
      Cursor cursor = null;
      try {
        cursor =
            database.query(
                getQuotedTableName(tableClass),
                new String[] {"id"},
                "id = ?",
                new String[] {objectId},
                null,
                null,
                null);

        if (cursor.moveToFirst()) {
          id = cursor.getString(0);
        }

      } finally {
        if (cursor != null) cursor.close();
      }

    } else if (id.equals("null")) id = null;

    // "_id" is removed so it is never written as a column. filterColumns then drops keys the table
    // lacks and backtick-quotes the rest.
    contentValues.remove("_id");
    contentValues = filterColumns(contentValues, tableClass);
    boolean delete = false;

    if (id == null) {
      // insertOrThrow lets a constraint violation, such as a duplicate id, escape as
      // SQLiteConstraintException.
      database.insertOrThrow(getQuotedTableName(tableClass), null, contentValues);
    } else if (database.update(
            getQuotedTableName(tableClass),
            contentValues,
            "id = ?",
            new String[] {String.valueOf(id)})
        == 0) {
      ContentValues deletion = new ContentValues(3);
      deletion.put("object", getTableName(tableClass));
      deletion.put("object_id", objectId);
      deletion.put("stamp", Long.valueOf(DateHelper.nowSeconds()));
      database.insertOrThrow("deletion", null, deletion);
      delete = true;
    }

    ObjectTable objectTable = null;

    // The row is read back so the object holds what the table stores. queryObjects applies
    // excludeIdsClause, so an id in excludedIds yields no object here.
    if (notify && !delete) {
      ArrayList tables =
          queryObjects(tableClass, "id = ?", new String[] {objectId});
      if (tables.size() > 0) {
        objectTable = (ObjectTable) tables.get(0);
        // These flags let SaveEvent.addTable file the object as inserted or updated, and it clears
        // them afterwards.
        if (id == null) objectTable.pendingInsert = true;
        else objectTable.pendingUpdate = true;

        objectTable.onAfterImport();
      }
    }

    return objectTable;
  }

  /**
   * Copies every JSON member into ContentValues as text. JSON null and Java null become SQL NULL,
   * and JSONArray values are joined with "," through ZenUtils.joinNonEmpty. Checked exceptions
   * leave through sneakyThrow without being declared.
   */
  public static ObjectTable importJsonObject(
      Context context, Class tableClass, JSONObject jsonObject, SaveEvent saveEvent) {
    try {
      ContentValues contentValues = new ContentValues();
      for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
        String key = (String) iterator.next();
        Object value = jsonObject.get(key);
        if (value == null || JSONObject.NULL.equals(value)) contentValues.putNull(key);
        else {
          if (value instanceof JSONArray) value = ZenUtils.joinNonEmpty(",", value);
          contentValues.put(key, value.toString());
        }
      }
      return importValues(context, tableClass, contentValues, saveEvent);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public static <T> T getJsonValue(Class<T> cls, JSONObject jsonObject, String key) {
    return (T) readJsonValue(cls, jsonObject, key);
  }

  /**
   * Returns null for a null object or key, a missing key (JSONException), a JSON null, or a class
   * that is not handled. Long, Boolean, Integer and Double are read with the typed JSONObject
   * getters. BigDecimal is parsed from the text and stripped of trailing zeros. Date is the only
   * case that leaves the first try block with jsonString set.
   */
  private static Object readJsonValue(Class cls, JSONObject jsonObject, String key) {
    if (jsonObject == null || key == null) return null;

    String jsonString;
    try {
      Object value = jsonObject.get(key);
      if (JSONObject.NULL.equals(value)) return null;

      if (cls.equals(Long.class)) return Long.valueOf(jsonObject.getLong(key));
      else if (cls.equals(Boolean.class)) return Boolean.valueOf(jsonObject.getBoolean(key));
      else if (cls.equals(Integer.class)) return Integer.valueOf(jsonObject.getInt(key));
      else if (cls.equals(Double.class)) return Double.valueOf(jsonObject.getDouble(key));

      jsonString = jsonObject.getString(key);

      if (cls.equals(String.class)) return jsonString;
      else if (!cls.equals(Date.class)) {
        return cls.equals(BigDecimal.class)
            ? new BigDecimal(jsonString).stripTrailingZeros()
            : null;
      }
    } catch (JSONException ignored) {
      return null;
    }

    // Parses yyyy-MM-dd and moves it to the start of that day through DateHelper; an unparseable
    // text gives null.
    try {
      return DateHelper.getDayStartOffset(
          new Date(DateHelper.parseMillis(jsonString, "yyyy-MM-dd")), 0);
    } catch (Exception ignored) {
    }

    return null;
  }

  /**
   * With a null jsonKey the value is written bare, as an array element or a top-level value;
   * otherwise it is written as a named field. Dates are turned into yyyy-MM-dd strings before the
   * type checks, so they take the String branch. Empty collections and arrays are written as JSON
   * null, not []. Nested collections, arrays and JSONObject members recurse with the same rules.
   */
  public static void writeJsonValue(JsonGenerator jsonGenerator, String jsonKey, Object object) {
    try {
      if (object != null && !JSONObject.NULL.equals(object)) {
        Object value = object;

        if (object instanceof Date) value = DateHelper.formatDate("yyyy-MM-dd", (Date) object);
        if (value instanceof Long) {
          if (jsonKey == null) jsonGenerator.writeNumber((Long) value);
          else jsonGenerator.writeNumberField(jsonKey, (Long) value);
        } else if (value instanceof BigDecimal) {
          if (jsonKey == null) jsonGenerator.writeNumber((BigDecimal) value);
          else jsonGenerator.writeNumberField(jsonKey, (BigDecimal) value);
        } else if (value instanceof Integer) {
          if (jsonKey == null) jsonGenerator.writeNumber((Integer) value);
          else jsonGenerator.writeNumberField(jsonKey, (Integer) value);
        } else if (value instanceof String) {
          if (jsonKey == null) jsonGenerator.writeString((String) value);
          else jsonGenerator.writeStringField(jsonKey, (String) value);
        } else if (value instanceof Double) {
          if (jsonKey == null) jsonGenerator.writeNumber((Double) value);
          else jsonGenerator.writeNumberField(jsonKey, (Double) value);
        } else if (value instanceof Float) {
          if (jsonKey == null) jsonGenerator.writeNumber((Float) value);
          else jsonGenerator.writeNumberField(jsonKey, (Float) value);
        } else if (value instanceof Collection) {
          Collection collection = (Collection) value;
          if (collection.size() == 0) {
            if (jsonKey == null) jsonGenerator.writeNull();
            else jsonGenerator.writeNullField(jsonKey);
          } else {
            if (jsonKey == null) jsonGenerator.writeStartArray();
            else jsonGenerator.writeArrayFieldStart(jsonKey);

            for (Object item : collection) writeJsonValue(jsonGenerator, null, item);
            jsonGenerator.writeEndArray();
          }
        } else if (value.getClass().isArray()) {
          // Only object arrays reach the cast; each element is written through this same method
          // with no key.
          Object[] array = (Object[]) value;
          if (array.length == 0) {
            if (jsonKey == null) jsonGenerator.writeNull();
            else jsonGenerator.writeNullField(jsonKey);
          } else {
            if (jsonKey == null) jsonGenerator.writeStartArray();
            else jsonGenerator.writeArrayFieldStart(jsonKey);

            for (Object item : array) writeJsonValue(jsonGenerator, null, item);
            jsonGenerator.writeEndArray();
          }
        } else if (value instanceof JSONObject) {
          // The field name is written separately because writeStartObject itself takes no name.
          if (jsonKey != null) jsonGenerator.writeFieldName(jsonKey);

          jsonGenerator.writeStartObject();

          JSONObject jsonObject = (JSONObject) value;
          Iterator keys = jsonObject.keys();

          while (keys.hasNext()) {
            String key = (String) keys.next();
            writeJsonValue(jsonGenerator, key, jsonObject.get(key));
          }

          jsonGenerator.writeEndObject();
        } else {
          // Other types go to Jackson's writeObject, which serializes them through the generator's
          // codec.
          if (jsonKey == null) jsonGenerator.writeObject(value);
          else jsonGenerator.writeObjectField(jsonKey, value);
        }
      } else {
        if (jsonKey == null) {
          jsonGenerator.writeNull();
          return;
        }

        jsonGenerator.writeNullField(jsonKey);
        return;
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public static void putJsonValue(JSONObject jsonObject, String key, Object value)
      throws JSONException {
    // toJsonCompatible turns null into JSONObject.NULL, so the key is kept with a JSON null;
    // org.json removes a key that is put with a plain null.
    if (jsonObject != null && key != null) jsonObject.put(key, toJsonCompatible(value));
  }

  public static ArrayList getAll(Class cls) {
    return queryObjects(cls, null, null);
  }

  /**
   * column and order are joined by fetchWithOrder, so ("stamp", "DESC") sorts by "stamp DESC".
   */
  public static ArrayList getAllOrdered(Class cls, String column, String order) {
    return fetchWithOrder(cls, null, null, column, order);
  }

  /**
   * Same as readCursorObject with no default, except that a missing Boolean reads as false instead
   * of null.
   */
  public static <T> T readCursorValue(Class<T> cls, Cursor cursor, int index) {
    Object value = readCursorObject(cls, cursor, index, null);
    if (cls.equals(Boolean.class) && value == null) return (T) Boolean.FALSE;
    else return (T) value;
  }

  // The names under which the holders, the plugin engine and the older repositories call
  // readCursorValue, getJsonValue, putJsonValue, fetchOrdered, fetchLimitedOrdered and fetchLimited.
  public static <T> T readCursor(Class<T> cls, Cursor cursor, int index) {
    return readCursorValue(cls, cursor, index);
  }

  public static <T> T getCursorValue(Class<T> cls, Cursor cursor, int index) {
    return readCursorValue(cls, cursor, index);
  }

  public static <T> T readValue(Class<T> cls, Cursor cursor, int index) {
    return readCursorValue(cls, cursor, index);
  }

  public static <T> T jsonGet(Class<T> cls, JSONObject jsonObject, String key) {
    return getJsonValue(cls, jsonObject, key);
  }

  public static void jsonPut(JSONObject jsonObject, String key, Object value) throws JSONException {
    putJsonValue(jsonObject, key, value);
  }

  public static ArrayList fetchList(Class cls, String selection, String[] selectionArgs) {
    return fetchOrdered(cls, selection, selectionArgs, null);
  }

  public static <T> ArrayList<T> search(Class<T> cls, String selection, String[] selectionArgs) {
    return fetchOrdered(cls, selection, selectionArgs, null);
  }

  public static <T> ArrayList<T> search(Class<T> cls, String selection, String[] selectionArgs, String order) {
    return fetchOrdered(cls, selection, selectionArgs, order);
  }

  public static <T> ArrayList<T> findAll(Class<T> cls, String selection, String[] selectionArgs, String order) {
    return fetchOrdered(cls, selection, selectionArgs, order);
  }

  public static <T> ArrayList<T> findAll(Class<T> cls, String selection, String[] selectionArgs, String order, Integer limit) {
    return fetchLimitedOrdered(cls, selection, selectionArgs, order, limit);
  }

  /**
   * No selection arguments are passed, so any values in selection must be written into the text
   * itself.
   */
  public static <T> ArrayList<T> query(Class<T> cls, String selection, String orderBy, Integer limit) {
    return fetchLimited(cls, selection, orderBy, limit);
  }

  /**
   * Counts only rows whose ids are not in excludedIds, the same filter fetchObjects applies. It
   * returns 0 if the cursor has no row.
   */
  public static int countRows(Class cls, String selection, String[] selectionArgs) {
    Cursor cursor = null;

    try {
      cursor =
          DatabaseManager.getDatabase()
              .query(
                  getQuotedTableName(cls),
                  new String[] {"count(*)"},
                  excludeIdsClause(cls, selection),
                  selectionArgs,
                  null,
                  null,
                  null);
      if (cursor.moveToFirst()) {
        int count = cursor.getInt(0);
        return count;
      }
    } finally {
      if (cursor != null) cursor.close();
    }

    return 0;
  }

  /**
   * The default comes back for SQL NULL, for the text "null", and for values the
   * String-constructor fallback cannot build.
   */
  public static <T> T readCursorValueOr(Class<T> cls, Cursor cursor, int columnIndex, T object) {
    return (T) readCursorObject(cls, cursor, columnIndex, object);
  }

  /**
   * Reads the column as text first to detect NULL and the text "null", then converts by the
   * requested class. Long and long use getLong, and Integer, Float and Double use the cursor's
   * typed getters. Boolean is true unless the text is exactly "false" or "0", so "1" and "true"
   * give true. Classes without a branch here, and Dates that fail to parse, fall through to a
   * constructor taking one String.
   */
  private static Object readCursorObject(Class cls, Cursor cursor, int columnIndex, Object object) {
    String text = cursor.getString(columnIndex);
    if (text == null || text.equals("null")) {
      return object;
    } else if (cls != Long.class && cls != Long.TYPE) {
      if (cls == String.class) {
        return text;
      } else if (cls == BigDecimal.class) {
        return new BigDecimal(text);
      } else if (cls == Integer.class) {
        return cursor.getInt(columnIndex);
      } else if (cls == Float.class) {
        return Float.valueOf(cursor.getFloat(columnIndex));
      } else if (cls == Double.class) {
        return cursor.getDouble(columnIndex);
      } else if (cls == Boolean.TYPE || cls == Boolean.class) {
        return !text.equals("false") && !text.equals("0");
      } else if (cls == UUID.class) {
        return UUID.fromString(text);
      } else if (cls == Date.class) {
        try {
          // For a ten-character text, characters 0-3 are the year, 5-6 the month and 8-9 the day.
          // The deprecated Date constructor wants the year minus 1900 and a zero-based month, and
          // it builds local midnight.
          if (text.length() == 10) {
            int iYear = Integer.parseInt(text.substring(0, 4));
            int iMonth = Integer.parseInt(text.substring(5, 7));
            int iDay = Integer.parseInt(text.substring(8, 10));
            return new Date(iYear - 1900, iMonth - 1, iDay);
          } else {
            return new Date(DateHelper.parseMillis(text, "yyyy-MM-dd"));
          }
        } catch (Exception ignored) {
        }
      }

      try {
        return cls.getDeclaredConstructor(String.class).newInstance(text);
      } catch (Exception ignored) {
        return object;
      }
    } else {
      return cursor.getLong(columnIndex);
    }
  }

  /**
   * ContentValues counterpart of readCursorValue; a missing Boolean again reads as false.
   */
  public static <T> T getValue(Class<T> cls, ContentValues contentValues, String columnName) {
    Object value = getValueOr(cls, contentValues, columnName, null);
    if (cls.equals(Boolean.class) && value == null) return (T) Boolean.FALSE;
    else return (T) value;
  }

  public static <T> T getValueOr(
      Class<T> cls, ContentValues contentValues, String columnName, T defaultValue) {
    return (T) readValueObject(cls, contentValues, columnName, defaultValue);
  }

  /**
   * Same conversion rules as readCursorObject. Long, Integer, Float and Double use ContentValues'
   * own getAs conversions, and only the Boolean wrapper class has its own branch.
   */
  private static Object readValueObject(
      Class cls, ContentValues contentValues, String columnName, Object defaultValue) {
    String text = contentValues.getAsString(columnName);
    if (text == null || text.equals("null")) return defaultValue;
    if (cls == Long.class) return contentValues.getAsLong(
        columnName);
    else if (cls == String.class) return text;
    else if (cls == BigDecimal.class) return new BigDecimal(text);
    else if (cls == Integer.class) return contentValues.getAsInteger(
        columnName);
    else if (cls == Float.class) return contentValues.getAsFloat(
        columnName);
    else if (cls == Double.class) return contentValues.getAsDouble(
        columnName);
    else if (cls == Boolean.class) return !text.equals("false")
        && !text.equals("0");
    else if (cls == UUID.class) return UUID.fromString(text);
    else if (cls == Date.class) {
      try {
        if (text.length() == 10) {
          int year = Integer.parseInt(text.substring(0, 4));
          int month = Integer.parseInt(text.substring(5, 7));
          int day = Integer.parseInt(text.substring(8, 10));
          return new Date(year - 1900, month - 1, day);
        } else
          return new Date(DateHelper.parseMillis(text, "yyyy-MM-dd"));
      } catch (Exception ignored) {
      }
    }

    try {
      return cls.getDeclaredConstructor(String.class).newInstance(text);
    } catch (Exception ignored) {
    }
    return defaultValue;
  }

  /**
   * A collection is stored as one comma-joined text of toSqlValue results; items whose text is
   * empty are skipped. A null item gives "null" and is kept, so [a, null, b] stores "a,null,b". An
   * empty collection leaves joined null and stores SQL NULL.
   */
  public static void putValue(ContentValues contentValues, String columnName, Object value) {
    if (value instanceof Collection) {
      String joined = null;

      for (Object collectionItem : (Collection) value) {
        String valueString = toSqlValue(collectionItem);
        if (valueString.length() <= 0) continue;

        if (joined != null) joined = (joined + ',' + valueString);
        else joined = valueString;
      }

      value = joined;
    }

    if (value == null) contentValues.putNull(columnName);
    else contentValues.put(columnName, toSqlValue(value));
  }

  /**
   * Each call appends, so an id added twice stays listed until deleteFromDatabase has removed both
   * occurrences.
   */
  private static synchronized void addExcludedId(Class cls, String id) {
    if (!excludedIds.containsKey(cls)) excludedIds.put(cls, new ArrayList());
    ((ArrayList) excludedIds.get(cls)).add(id);
  }

  /**
   * Without a class no column list is read, so every key is kept and only quoted.
   */
  private static ContentValues toColumnValues(ContentValues contentValues) {
    return filterColumns(contentValues, null);
  }

  /**
   * Copies values as strings under backtick-quoted names. With a class, only keys that are table
   * columns are kept. String.valueOf turns a Java null into "null", which is then stored as SQL
   * NULL, so a null and the text "null" end the same way. For example, a Long 5 is stored as "5".
   */
  private static ContentValues filterColumns(ContentValues contentValues, Class cls) {
    ContentValues result = new ContentValues();
    String[] columnNames = null;
    if (cls != null) columnNames = getColumnNames(cls);
    String string;
    String obj;
    String key;
    // 96 is the backtick used to quote column names
    if (columnNames != null) {
      int length = columnNames.length;

      for (int i = 0; i < length; ++i) {
        obj = columnNames[i];
        if (!contentValues.containsKey(obj)) continue;
        string = String.valueOf(contentValues.get(obj));
        key = obj;
        if (obj.charAt(0) != 96) {
          key = "`" + obj + "`";
        }

        if (string.equals("null")) result.putNull(key);
        else result.put(key, string);
      }
    } else {
      for (Map.Entry<String, Object> entry : contentValues.valueSet()) {
        string = String.valueOf(entry.getValue());
        key = entry.getKey();
        obj = key;
        if (key.charAt(0) != 96) {
          obj = "`" + key + "`";
        }

        if (string.equals("null")) result.putNull(obj);
        else result.put(obj, string);
      }
    }
    return result;
  }

  /**
   * Appends an id exclusion to the caller's clause, inlining the ids into the SQL text. With
   * clause "x = ?" and syncable ids a and b the result is "x = ? AND id NOT IN ('a', 'b')".
   * Non-syncable ids are joined unquoted, as in "id NOT IN (1,2)". A class with no entry in
   * excludedIds gets its clause back unchanged.
   */
  private static synchronized String excludeIdsClause(Class cls, String clause) {
    if (excludedIds.containsKey(cls)) {
      String prefix = "";

      if (clause != null && clause.length() > 0) prefix = clause + " AND";

      if (isSyncableClass(cls))
        clause = (prefix + " id NOT IN ('" + ZenUtils.joinNonEmpty("', '", excludedIds.get(cls)) + "'");
      else clause = (prefix + " id NOT IN (" + ZenUtils.joinNonEmpty(",", excludedIds.get(cls)));

      clause += ")";
    }

    return clause;
  }

  public static ArrayList queryObjects(Class cls, String selection, String[] selectionArgs) {
    return fetchObjects(cls, false, selection, selectionArgs, null, null, null, null);
  }

  public static ArrayList fetchLimited(Class cls, String selection, String orderBy, Integer limit) {
    return fetchLimitedOrdered(cls, selection, null, orderBy, limit);
  }

  public static ArrayList fetchOrdered(Class cls, String selection, String[] selectionArgs, String order) {
    return fetchObjects(cls, false, selection, selectionArgs, null, null, order, null);
  }

  /**
   * Any exception becomes a null return instead of an empty list, so callers must check for null.
   */
  public static ArrayList fetchLimitedOrdered(Class cls, String selection, String[] selectionArgs, String order, Integer limit) {
    try {
      String limitStr = (limit != null) ? limit.toString() : null;
      return fetchObjects(cls, false, selection, selectionArgs, null, null, order, limitStr);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * sortOrder is used only together with orderBy; on its own it is ignored.
   */
  public static ArrayList fetchWithOrder(Class cls, String selection, String[] selectionArgs, String orderBy, String sortOrder) {
    if (orderBy != null) {
      if (sortOrder != null) {
        orderBy += (' ' + sortOrder);
      }
    } else {
      orderBy = null;
    }

    return fetchObjects(cls, false, selection, selectionArgs, null, null, orderBy, null);
  }

  public static ObjectTable fetchOne(Class cls, String selection) {
    return fetchFirst(cls, selection, null);
  }

  /**
   * Builds one object per row. A fromCursor method declared on cls itself is preferred. Next comes
   * a fromContentValues declared on cls, and otherwise the virtual fromContentValues.
   * getDeclaredMethod does not see inherited methods, so a subclass that only inherits fromCursor
   * uses the ContentValues path. A null columns field selects every column.
   */
  public static ArrayList fetchObjects(Class cls, boolean distinct, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {

    Cursor cursor = null;

    try {
      cursor = DatabaseManager.getDatabase().query(distinct, getQuotedTableName(cls), getColumns(cls), excludeIdsClause(cls, selection), selectionArgs, groupBy, having, orderBy, limit);
      ArrayList list = new ArrayList(cursor.getCount());
      if (cursor.moveToFirst()) {
        Method fromCursorMethod;
        Method fromValuesMethod;
        try {
          fromCursorMethod = cls.getDeclaredMethod("fromCursor", new Class[]{Cursor.class});
          fromValuesMethod = null;
        } catch (Exception ignored) {
          try {
            fromCursorMethod = null;
            fromValuesMethod = cls.getDeclaredMethod("fromContentValues", new Class[]{ContentValues.class});
          } catch (Exception ignored2) {
            fromCursorMethod = null;
            fromValuesMethod = null;

          }
        }

        while (true) {
          // newInstanceOf may return null; the call below then throws, and the catch reports the
          // row and skips it.
          ObjectTable objectTable = newInstanceOf(cls);

          try {
            if (fromCursorMethod != null) {
              fromCursorMethod.invoke(objectTable, cursor);
            } else {
              ContentValues contentValues = new ContentValues(cursor.getColumnCount());
              DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
              if (fromValuesMethod != null) {
                fromValuesMethod.invoke(objectTable, contentValues);
              } else {
                objectTable.fromContentValues(contentValues);
              }
            }
            list.add(objectTable);
          } catch (Exception e) {
            // A row that fails to convert is reported and left out, so the list can be shorter
            // than the cursor.
            DalreTra.reportError(e);
          }

          if (!cursor.moveToNext()) {
            break;
          }

        }
      }
      return list;
    } finally {
      if (cursor != null) cursor.close();

    }
  }

  public static ObjectTable fetchFirst(Class cls, String selection, String[] selectionArgs) {
    return fetchFirstOrNull(cls, selection, selectionArgs, null);
  }

  /**
   * Limits the query to one row. Any exception is logged through the play-services callback and
   * turned into null, so null means either no match or a failure.
   */
  public static ObjectTable fetchFirstOrNull(Class cls, String selection, String[] selectionArgs, String orderBy) {
    try {
      ArrayList list = fetchObjects(cls, false, selection, selectionArgs, null, null, orderBy, "1");
      return (list == null || list.size() <= 0) ? null
          : (ObjectTable) list.get(0);
    } catch (Exception e) {
      PlayServicesModule.getPlayServicesCallback()
          .log("Exception on fetching " + cls.getSimpleName() + ": " + e.getMessage());
      return null;
    }

  }

  public static String getTableName(Class cls) {
    try {
      // getMethod finds a public static getSQLTable, including one that is inherited. Any failure
      // gives null, which getQuotedTableName turns into the text "`null`".
      return (String) cls.getMethod("getSQLTable").invoke(null);
    } catch (Exception ignored) {
      return null;
    }

  }


  public static String[] getColumns(Class cls) {
    try {
      // Reads the static columns field declared on cls itself; null makes queries select all
      // columns.
      return (String[]) cls.getDeclaredField("columns").get(null);
    } catch (Exception ignored) {
      return null;
    }
  }


  public static Map getColumnMap(Class cls) {
    try {
      return (Map) cls.getDeclaredField("columnForProperty").get(null);
    } catch (Exception ignored) {
      return null;
    }
  }

  public static String getQuotedTableName(Class tableClass) {
    String tableName = getTableName(tableClass);
    return "`" + tableName + "`";
  }

  /**
   * Converts values for org.json. Null becomes JSONObject.NULL, BigDecimal becomes plain text
   * (2.50 gives "2.5"), and Date becomes yyyy-MM-dd. A Map becomes a JSONObject keyed by toString
   * of each key, and collections and object arrays become JSONArrays. Empty collections and arrays
   * become JSONObject.NULL, and elements and map values are converted recursively. Any other value
   * is returned unchanged.
   */
  public static Object toJsonCompatible(Object value) {
    try {
      if (value == null) {
        value = JSONObject.NULL;
      }

      if (value instanceof BigDecimal) {
        return ((BigDecimal) value).stripTrailingZeros().toPlainString();

      } else {
        if (value instanceof Date) {
          return DateHelper.formatDate("yyyy-MM-dd", (Date) value);
        } else {
          Object result;
          if (value instanceof Map) {
            result = new JSONObject();
            Map map = (Map) value;

            for (Object key : map.keySet()) {
              ((JSONObject) result).put(key.toString(), toJsonCompatible(map.get(key)));
            }

            return result;

          } else {
            Collection coll;
            if (value instanceof Collection) {
              coll = (Collection) value;
              if (coll.size() == 0) {
                return JSONObject.NULL;
              }

              result = new JSONArray();
              Iterator iterator = coll.iterator();

              while (true) {
                if (!iterator.hasNext()) {
                  return result;
                }

                Object item = iterator.next();
                ((JSONArray) result).put(toJsonCompatible(item));
              }
            }

            if (value.getClass().isArray()) {
              Object[] array = (Object[]) value;
              if (array.length == 0) {
                return JSONObject.NULL;
              }
              result = new JSONArray();

              Object obj;
              for (Object object : array) {
                obj = object;
                ((JSONArray) result).put(toJsonCompatible(obj));
              }

              return result;

            } else {
              return value;
            }
          }
        }
      }
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Returns null instead of throwing when cls has no public no-argument constructor or
   * construction fails.
   */
  private static ObjectTable newInstanceOf(Class aClass) {
    try {
      return (ObjectTable) (aClass.getConstructor()).newInstance();
    } catch (Exception ignored) {
      return null;
    }
  }

  public void onPrepareUpdate() {
  }

  public boolean isReadOnly() {
    return this.readOnly;
  }

  /**
   * An object counts as new while it is flagged for insert or has neither id nor lid.
   */
  public boolean isNew() {
    return this.pendingInsert || this.id == null && this.lid == null;
  }

  public boolean isPendingUpdate() {
    return this.pendingUpdate;
  }

  /**
   * Assigning an id also flags an insert, so saveToDatabase inserts instead of trying an update
   * first.
   */
  public void ensureId() {
    if (this.id == null && this.isSyncable()) {
      this.id = UUID.randomUUID().toString();
      this.pendingInsert = true;
    }
  }

  protected void onBeforeDelete() {
  }

  protected void onFillValues(ContentValues contentValues) {
  }

  protected void onPrepareSave() {
  }

  protected void onAfterDelete() {
  }

  protected void onAfterImport() {
  }

  protected void onAfterSave() {
  }

  /**
   * Runs the work off the UI thread with DatabaseManager's database, then reports onResult or
   * onError on the UI thread. With a null callback, an exception thrown by the work is caught and
   * goes no further here.
   */
  protected void runInBackground(final DbRunnable runnable, final QueuedCallback callback) {
    DalreTra.runInBackground(
        new Runnable() {
          @Override
          public void run() {
            Exception error = null;

            try {
              runnable.execute(DatabaseManager.getDatabase());
            } catch (Exception e) {
              error = e;
            }

            if (callback != null) {
              final Exception finalError = error;
              DalreTra.runOnUiThread(
                  new Runnable() {
                    @Override
                    public void run() {
                      if (finalError == null) {
                        callback.onResult();
                      } else {
                        callback.onError(finalError);
                      }
                    }
                  });
            }
          }
        });
  }

  /**
   * Calls the hooks onPrepareDelete and then onBeforeDelete, deletes the row by id (or by lid as
   * text), and logs the deletion unless shouldLogDeletion is false. saveToDatabase reads that log
   * to avoid inserting the row again. With neither id nor lid nothing is deleted, but saved is
   * still set and onAfterDelete still runs. Errors are reported and rethrown.
   */
  protected void deleteFromDatabase(SQLiteDatabase database) {
    try {
      this.onPrepareDelete();
      this.onBeforeDelete();
      if (this.id != null || this.lid != null) {
        String objectId = this.id != null ? this.id : String.valueOf(this.lid);
        database.delete(
            getQuotedTableName(this.getTableClass()), "id = ?", new String[] {objectId});

        if (this.shouldLogDeletion()) {
          try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("object", getTableName(this.getTableClass()));
            contentValues.put("object_id", objectId);
            contentValues.put("stamp", Long.valueOf(DateHelper.nowSeconds()));
            database.insert("deletion", null, contentValues);
          } catch (SQLiteConstraintException ignored) {
          }
        }
        // The row is gone, so its id no longer needs hiding from queries; one listed occurrence is
        // removed under the shared lock.
        synchronized (ObjectTable.class) {
          if (excludedIds.get(this.getTableClass()) != null)
            ((ArrayList) excludedIds.get(this.getTableClass())).remove(objectId);
        }
      }

      this.saved = true;
      this.onAfterDelete();
      return;
    } catch (Exception e) {
      DalreTra.reportError(e);
      throw e;
    }
  }

  /**
   * Chooses the write in steps. An object with no id and no lid, or flagged for insert, is
   * inserted; any other object is updated, and an update that matches no row becomes an insert. An
   * insert is cancelled when the deletion log already holds this object. An insert that breaks a
   * constraint falls back to an update. For example, id "x" updated but missing, then found in the
   * deletion log: nothing is written.
   */
  protected void saveToDatabase(SQLiteDatabase database) {
    boolean bInsert = false;
    boolean bUpdate = false;

    try {
      bInsert = ((this.id == null && this.lid == null) || this.pendingInsert);
      bUpdate = !bInsert;

      if (bUpdate) {
        this.onPrepareUpdate();
        ContentValues contentValues = this.toContentValues();
        this.onFillValues(contentValues);
        int update =
            database.update(
                getQuotedTableName(this.getTableClass()),
                toColumnValues(contentValues),
                "id = ?",
                new String[] {String.valueOf(this.id != null ? this.id : this.lid)});
        if (update == 0) {

          bUpdate = false;
          bInsert = true;
        }
      }

      // an object that was already deleted is not inserted again
      if (bInsert
          && (this.id != null || this.lid != null)
          && this.shouldLogDeletion()) {
        Cursor cursor = null;
        try {
          cursor =
              database.rawQuery(
                  "SELECT object_id FROM `deletion` WHERE object = ? AND object_id = ? LIMIT 1",
                  new String[] {getTableName(this.getTableClass()),
                      this.id != null ? this.id : String.valueOf(this.lid)});
          if (cursor.moveToFirst()) {
            bInsert = false;
            bUpdate = false;
          }
        } finally {
          if (cursor != null) cursor.close();
        }
      }
      // The order matters: onBeforeInsert runs before ensureId, so the hook still sees a null id
      // on a new syncable object.
      if (bInsert) {
        try {
          this.onBeforeInsert();
          this.ensureId();
          ContentValues contentValues = this.toContentValues();
          this.onFillValues(contentValues);
          database.insertOrThrow(
              getQuotedTableName(this.getTableClass()), null, toColumnValues(contentValues));

        } catch (SQLiteConstraintException ignored) {
          this.onPrepareUpdate();
          ContentValues contentValues = this.toContentValues();
          this.onFillValues(contentValues);
          int updated = database.update(
              getQuotedTableName(this.getTableClass()),
              toColumnValues(contentValues),
              "id = ?",
              new String[] {String.valueOf(this.id != null ? this.id : this.lid)});
          if (updated == 0) {
            bInsert = false;
            bUpdate = false;
          }
        } catch (Exception e) {
          throw e;
        }
      }

      // A written object is left with its insert or update flag so SaveEvent.addTable can file it.
      // When nothing was written, saved is set instead, and addTable then files the object under
      // deletedTables.
      if (bInsert || bUpdate) {
        this.saved = false;
        if (bInsert) this.pendingInsert = true;

        if (bUpdate) this.pendingUpdate = true;

        this.onAfterSave();
      } else {
        this.pendingInsert = false;
        this.pendingUpdate = false;
        this.saved = true;
      }

      return;
    } catch (Exception ex) {
      DalreTra.reportError(ex);
      throw ex;
    }
  }

  /**
   * SaveEvent.addTable calls this after filing the object, so the flags describe one save only.
   */
  public final void clearFlags() {
    this.pendingInsert = false;
    this.pendingUpdate = false;
    this.saved = false;
  }

  /**
   * Instrument, Company, User and SMS are matched on the id column and other classes on _id.
   * ObjectNotFoundException is checked but leaves through sneakyThrow without being declared.
   */
  public final void loadByLocalId(Long index) {
    try {
      String[] args = new String[]{String.valueOf(index)};
      String fieldName = "_id";
      if (this.getTableClass().equals(Instrument.class)
          || this.getTableClass().equals(Company.class)
          || this.getTableClass().equals(User.class)
          || this.getTableClass().equals(SMS.class)) {

        fieldName = "id";
      }

      List list = DatabaseManager.queryContentValues(
          null,
          getQuotedTableName(this.getTableClass()),
          null,
          fieldName + " = ?",
          args,
          null,
          null);

      if (list.size() == 0) {
        throw new ObjectNotFoundException("Local id: " + index);
      }

      this.fromContentValues((ContentValues) list.get(0));
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public final void loadById(String index) {
    try {
      String[] args = new String[]{String.valueOf(index)};
      List list =
          DatabaseManager.queryContentValues(
              null,
              getQuotedTableName(this.getTableClass()),
              null,
              "id = ?",
              args,
              null,
              null);

      if (list.size() == 0) {
        throw new ObjectNotFoundException("Local id: " + index);
      }

      this.fromContentValues((ContentValues) list.get(0));
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Objects differ when only one of them is syncable. Two syncable objects where at least one has
   * an id are equal when their ids are equal, whatever their classes. Otherwise both must be the
   * same runtime class with equal lid; for example, two non-syncable objects of one class, both
   * with lid 3, are equal.
   */
  @Override
  public boolean equals(Object object) {
    if (this == object) return true;
    else if (object != null && object instanceof ObjectTable) {
      ObjectTable other = (ObjectTable) object;
      return other.isSyncable() != this.isSyncable()
          ? false
          : (this.isSyncable() && (other.id != null || this.id != null)
              ? ZenUtils.valuesEqual(other.id, this.id)
              : (
              other.getClass() != this.getClass()
                  ? false
                  : ZenUtils.valuesEqual(other.lid, this.lid)));
    } else {
      return false;
    }
  }

  /**
   * Stamps the current time and saves on a background thread through saveDirect, posting a
   * SaveEvent if anything changed.
   */
  public final void save() {
    this.saveDeferred(true, null);
  }

  public final void saveInBackground() {
    this.saveDeferred(true, null);
  }

  /**
   * Setting saved makes Context.saveAllTo delete the row, and adding the id to excludedIds hides
   * it from queries before the background work runs. An object with neither id nor lid has no row,
   * so only the callback runs, on the UI thread.
   */
  public final void saveWithCallback(final QueuedCallback callback) {
    this.pendingInsert = false;
    this.pendingUpdate = false;
    this.saved = true;
    if (this.id != null || this.lid != null) {
      this.addExcludedId(this.getTableClass(), this.id != null ? this.id : String.valueOf(this.lid));

      this.runInBackground(
          new DbRunnable() {
            @Override
            public void execute(SQLiteDatabase database) {
              saveWithContext(database, null, true);
            }
          },
          callback);

    } else {
      if (callback != null) {
        DalreTra.runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                callback.onResult();
              }
            });
      }
    }
  }

  /** Deletes the row: saveWithCallback marks a saved object for deletion. */
  public final void deleteWithCallback(QueuedCallback callback) {
    saveWithCallback(callback);
  }

  public final void saveInBackgroundWithCallback(QueuedCallback callback) {
    this.saveDeferred(true, callback);
  }

  @Override
  public int hashCode() {
    // Uses id when present, then lid, then identity. This matches equals for syncable objects
    // keyed by id.
    return this.id != null
        ? this.id.hashCode()
        : (this.lid != null ? this.lid.hashCode() : super.hashCode());
  }

  /**
   * Runs saveWithContext on the calling thread with no SaveEvent; as there, saved is set, so an
   * object with a key is deleted.
   */
  public final void saveNow() {
    this.saveWithContext(DatabaseManager.getDatabase(), null, false);
  }

  /**
   * The stamp is set on the calling thread before queuing. It keeps saveAllTo from flagging an
   * update merely because stamp is null or 0, and saveAllTo then replaces it for objects it
   * writes.
   */
  public final void saveDeferred(boolean stampCurrentTime, QueuedCallback callback) {
    if (stampCurrentTime)
      this.stamp = Long.valueOf(DateHelper.nowSeconds());

    this.runInBackground(
        new DbRunnable() {
          @Override
          public void execute(SQLiteDatabase database) {
            saveDirect(database, null, true);
          }
        },
        callback);
  }

  /**
   * The flag notifyIfChanged decides whether a SaveEvent is created and posted; with notifyIfChanged false and no id or lid
   * the object is only marked saved, so a later saveDirect does nothing.
   */
  public final void saveWithContext(SQLiteDatabase database, SaveEvent saveEvent, boolean notifyIfChanged) {
    boolean contextInline = false;
    this.pendingInsert = false;
    this.pendingUpdate = false;
    // Both branches set saved, which saveAllTo and SaveEvent.addTable treat as a deletion.
    if (this.id != null || this.lid != null) {
      this.addExcludedId(this.getTableClass(), this.id != null ? this.id : String.valueOf(this.lid));
      this.saved = true;
      SaveEvent localSaveEvent = saveEvent;
      if (localSaveEvent == null && notifyIfChanged) {
        localSaveEvent = new SaveEvent();
      }

      // A temporary Context holds only this object. An existing Context saves every object
      // registered in it, not just this one.
      if (this.context == null) {
        contextInline = true;
        this.context = new Context();
        this.context.addObject(this);
      }

      this.context.saveAllTo(database, localSaveEvent);
      if (contextInline) {
        this.context = null;
      }

      // localSaveEvent is non-null whenever notifyIfChanged is true, because it was created above
      // if the caller gave none.
      if (notifyIfChanged && localSaveEvent.hasChanges()) {
        DalreTra.getEventBus().post(localSaveEvent);
      }

    } else if (!notifyIfChanged) {
      this.saved = true;
    }
  }

  /**
   * With a null event the save is only queued, so true does not mean it succeeded. With an event
   * the save runs now, and any exception gives false.
   */
  public final boolean trySave(SaveEvent event) {
    if (event == null) {
      saveInBackground();
    } else {
      try {
        saveDirect(DatabaseManager.getDatabase(), event, false);
      } catch (Exception ignored) {
        return false;
      }
    }
    return true;
  }

  public final void saveImmediately() {
    this.saveDirect(DatabaseManager.getDatabase(), null, false);
  }

  /**
   * Does nothing while saved is true. An object without id or lid is flagged for insert and given
   * an id before Context.addObject keys it, and any other object is flagged for update. As in
   * saveWithContext, an existing Context writes all of its objects.
   */
  public final void saveDirect(
      SQLiteDatabase database, SaveEvent saveEvent, boolean notifyIfChanged) {
    if (!this.saved) {
      if (this.id == null && this.lid == null) {
        this.pendingInsert = true;
        this.ensureId();
      }

      if (!this.pendingInsert) {
        this.pendingUpdate = true;
      }

      boolean contextInline = this.context == null;
      SaveEvent localSaveEvent = saveEvent;
      if (saveEvent == null && notifyIfChanged) {
        localSaveEvent = new SaveEvent();
      }

      if (contextInline) {
        this.context = new Context();
        this.context.addObject(this);
      }

      this.context.saveAllTo(database, localSaveEvent);
      if (contextInline) {
        this.context = null;
      }

      if (notifyIfChanged && localSaveEvent.hasChanges()) {
        DalreTra.getEventBus().post(localSaveEvent);
      }
    }
  }

  public final void markReadOnly() {
    this.readOnly = true;
  }

  /**
   * Also flags an update, so the next saveAllTo writes the object even when no other flag is set.
   */
  public final void touchStamp() {
    this.stamp = Long.valueOf(DateHelper.nowSeconds());
    this.pendingUpdate = true;
  }

  /**
   * Moves the object between contexts. addObject sets its insert or update flags unless saved is
   * set.
   */
  public void attachContext(Context context) {
    if (this.id == null && this.lid == null) {
      this.pendingInsert = true;
    }

    if (this.context != context) {
      if (this.context != null) {
        this.context.removeObject(this);
      }

      this.context = context;
      if (this.context != null) {
        this.context.addObject(this);
      }
    }
  }

  public final void markProcessed() {
    this.saved = true;
  }

  public final void markPendingInsert() {
    this.pendingInsert = true;
  }

  public Context getContext() {
    return this.context;
  }

  public final void markPendingUpdate() {
    this.pendingUpdate = true;
  }

  /**
   * Returning false stops deleteFromDatabase logging deletions, and stops saveToDatabase checking
   * that log before an insert.
   */
  protected boolean shouldLogDeletion() {
    return true;
  }

  /**
   * Writes the class first and the values second, the order CREATOR reads them. If toContentValues
   * throws, no values follow and CREATOR returns null.
   */
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeSerializable(this.getTableClass());

    try {
      parcel.writeParcelable(this.toContentValues(), flags);
    } catch (Exception ignored) {
    }

  }

  @Override
  public int describeContents() {
    return 0;
  }

  public void onPrepareDelete() {
  }

  /**
   * Key for the table name, excludedIds, the Context maps and the SaveEvent maps; overriding it
   * changes all of them together.
   */
  protected Class getTableClass() {
    return this.getClass();
  }

  public void onBeforeInsert() {
  }

  /**
   * Loads the row at construction. An ObjectNotFoundException reaches the caller even though no
   * throws clause declares it.
   */
  public ObjectTable(Long localId) {
    this();
    this.loadByLocalId(localId);
  }

  public ObjectTable(String id) {
    this();
    this.loadById(id);
  }

  public static void onImportTable(SQLiteDatabase database, Context context) {
  }

  public abstract void fromContentValues(ContentValues contentValues);

  /**
   * Used by fetchObjects only when declared on the subclass itself; otherwise rows go through
   * fromContentValues.
   */
  public abstract void fromCursor(Cursor cursor) throws ParseException;

  public abstract ContentValues toContentValues();

  public abstract void writeJson(JsonGenerator jsonGenerator) throws JSONException;

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Callers write "throw sneakyThrow(e)" so that the compiler sees each path end, although this
    // method always throws first.
    throw (T) thrown;
  }

  /**
   * Batches objects for one save. saveAllTo writes them in the fixed order of syncClasses, shares
   * one stamp, and records results in a SaveEvent.
   */
  public static class Context {
    /**
     * Only objects whose table class appears here are written by saveAllTo; others can be
     * registered but are skipped. The array order is the write order, so Instrument rows are
     * written before Transaction rows.
     */
    private static final Class[] syncClasses =
        new Class[] {
          Instrument.class,
          InstrumentRate.class,
          Company.class,
          Phone.class,
          ForeignFormat.class,
          SMS.class,
          Transaction.class,
          Reminder.class,
          ReminderMarker.class,
          PluginConnection.class,
          Notification.class,
          TransactionFilter.class,
          Challenge.class,
          Budget.class,
          Account.class,
          Tag.class,
          Merchant.class,
          User.class
        };
    /**
     * Maps a table class to a HashMap from id, or lid as text, to the object; adding a second
     * object under the same key replaces the first.
     */
    protected HashMap objectsByClass = new HashMap();
    protected HashMap cachedObjects = new HashMap();
    protected HashMap idLog = new HashMap();
    /**
     * Set only while saveAllTo runs and reset to null in its finally block.
     */
    protected SQLiteDatabase database = null;

    private static void invokeSuccess(QueuedCallback callback) {
      callback.onResult();
    }

    private static void invokeError(QueuedCallback callback, Exception error) {
      callback.onError(error);
    }

    /**
     * Runs saveAll on the calling thread and reports onResult or onError on the UI thread when a
     * callback is given.
     */
    private void saveAllAndNotify(final QueuedCallback callback) {
      try {
        saveAll();
        if (callback != null) DalreTra.runOnUiThread(() -> invokeSuccess(callback));
      } catch (Exception e) {
        if (callback != null) {
          final Exception error = e;
          DalreTra.runOnUiThread(() -> invokeError(callback, error));
        }
      }
    }

    public SQLiteDatabase getDatabase() {
      return this.database;
    }

    /**
     * Objects keyed by lid are found by passing String.valueOf(lid) as id.
     */
    public <T extends ObjectTable> T getObject(Class<T> tableClass, String id) {
      HashMap idMap = (HashMap) this.objectsByClass.get(tableClass);
      return (idMap != null) ? (T) idMap.get(id) : null;
    }

    protected HashMap getIdLog() {
      return this.idLog;
    }

    /**
     * Unless saved is set, an object without id or lid gets pendingInsert and an id, and any other
     * object gets pendingUpdate. For a non-syncable object without a key, ensureId assigns
     * nothing, so it is stored under "null".
     */
    protected void addObject(ObjectTable objectTable) {
      if (!objectTable.saved) {
        if (objectTable.id == null && objectTable.lid == null) {
          objectTable.pendingInsert = true;
          objectTable.ensureId();
        }

        objectTable.pendingUpdate = !objectTable.pendingInsert;
      }

      Class tableClass = objectTable.getTableClass();
      HashMap idMap = (HashMap) this.objectsByClass.get(tableClass);
      if (idMap == null) {
        idMap = new HashMap();
        this.objectsByClass.put(tableClass, idMap);
      }

      String key = objectTable.id;
      key = key != null ? key : String.valueOf(objectTable.lid);
      idMap.put(key, objectTable);
    }

    /**
     * Posts the event only when saveAllTo wrote something and the event recorded a change.
     */
    public void saveAll() {
      SaveEvent saveEvent = new SaveEvent();
      if (saveAllTo(DatabaseManager.getDatabase(), saveEvent)
          && saveEvent.hasChanges()) DalreTra.getEventBus().post(saveEvent);
    }

    public void saveAllAsync(final QueuedCallback callback) {
      DalreTra.runInBackground(() -> saveAllAndNotify(callback));
    }

    /**
     * Writes every flagged object of the listed classes. The result is true when at least one was
     * written; the local timestamp is then set one below the shared stamp, so a stamp of 1000
     * stores 999. An exception skips setTransactionSuccessful, so the finally block ends any open
     * transaction without committing it.
     */
    public boolean saveAllTo(SQLiteDatabase database, SaveEvent saveEvent) {
      this.database = database;

      boolean inTransaction = false;
      // A transaction is opened only when the batch holds Reminder objects; other batches write
      // each row on its own.
      if (this.objectsByClass.containsKey(Reminder.class)) {
        database.beginTransactionNonExclusive();
        inTransaction = true;
      }

      // Before any server timestamp exists, results are not recorded, so objects keep their flags
      // because addTable never clears them.
      if (SessionStorage.getLastServerTimestamp() == 0L) saveEvent = null;

      long maxStamp = 0L;
      try {
        for (Class tableClass : syncClasses) {
          HashMap idMap = (HashMap) this.objectsByClass.get(tableClass);

          if (idMap != null && idMap.size() > 0) {
            for (Object valueObject : idMap.values()) {
              ObjectTable objectTable = (ObjectTable) valueObject;
              objectTable.onPrepareSave();

              // An object with no stamp that is not marked for deletion is written as an update,
              // even without a flag.
              if ((objectTable.stamp == null || objectTable.stamp == 0)
                  && !objectTable.saved) objectTable.pendingUpdate = true;

              if (objectTable.pendingInsert || objectTable.saved || objectTable.pendingUpdate) {
                // Taken once at the first write, so every object in the batch gets the same stamp.
                if (maxStamp == 0L)  maxStamp = DateHelper.nowSeconds();

                objectTable.stamp = maxStamp;

                if (objectTable.saved) objectTable.deleteFromDatabase(database);
                else objectTable.saveToDatabase(database);
                if (saveEvent != null) saveEvent.addTable(objectTable);
              }
            }
          }
        }

        if (inTransaction) {
          this.database.setTransactionSuccessful();
          this.database.endTransaction();
          inTransaction = false;
        }

        if (maxStamp > 0L) {
          SessionStorage.setLocalTimestamp(maxStamp - 1L);
          return true;
        }

        return false;
      } finally {
        if (inTransaction) {
          this.database.endTransaction();
        }
        this.database = null;
      }
    }

    /**
     * Uses the same id-or-lid key as addObject; an object whose key changed since it was added is
     * not found.
     */
    protected void removeObject(ObjectTable objectTable) {

      Class objectClass = objectTable.getTableClass();
      HashMap idMap = (HashMap) this.objectsByClass.get(objectClass);

      if (idMap != null) {
        String mapKey = objectTable.id != null ? objectTable.id : String.valueOf(objectTable.lid);
        idMap.remove(mapKey);
      }

    }
  }

  /**
   * Groups saved objects by outcome. Each map goes from table class to a list of objects and stays
   * null until the first object of that kind arrives.
   */
  public static class SaveEvent {
    public HashMap insertedTables = null;
    public HashMap updatedTables = null;
    public HashMap deletedTables = null;
    public boolean changed = false;
    public String message = null;

    /**
     * A map is created only when an object is added to it, so any non-null map means at least one
     * change.
     */
    public boolean hasChanges() {
      return (this.insertedTables != null
          || this.updatedTables != null
          || this.deletedTables != null);
    }

    public boolean containsClass(Class cls) {
      return (this.insertedTables != null && this.insertedTables.containsKey(cls)
              || this.updatedTables != null && this.updatedTables.containsKey(cls)
          || this.deletedTables != null && this.deletedTables.containsKey(cls)
      );
    }

    /**
     * saved is checked first, then pendingInsert, then pendingUpdate, so an object with several
     * flags is filed once under the first. An object already in its list, by equals, is not added
     * again. Flags are cleared even when nothing was filed.
     */
    public void addTable(ObjectTable objectTable) {
      if (objectTable == null) return;
      HashMap tables = null;

      if (objectTable.saved) {
        if (this.deletedTables == null) {
          this.deletedTables = new HashMap();
        }

        tables = this.deletedTables;
      } else if (objectTable.pendingInsert) {
        if (this.insertedTables == null) {
          this.insertedTables = new HashMap();
        }

        tables = this.insertedTables;
      } else if (objectTable.pendingUpdate) {
        if (this.updatedTables == null) {
          this.updatedTables = new HashMap();
        }

        tables = this.updatedTables;
      }

      if (tables != null) {
        if (!tables.containsKey(objectTable.getTableClass())) {
          tables.put(objectTable.getTableClass(), new ArrayList());
        }

        if (!((ArrayList) tables.get(objectTable.getTableClass())).contains(objectTable)) {
          ((ArrayList) tables.get(objectTable.getTableClass())).add(objectTable);
        }
      }

      objectTable.clearFlags();
    }
  }

  /**
   * Checked exceptions; loadById and loadByLocalId throw ObjectNotFoundException through
   * sneakyThrow.
   */
  public static class ValidationException extends Exception {
    public ValidationException() {
    }

    public ValidationException(String what) {
      super(what);
    }
  }

  public static class ObjectNotFoundException extends ValidationException {
    public ObjectNotFoundException(String what) {
      super(what);
    }
  }

  public static class ObjectDeletedException extends ValidationException {
    public ObjectDeletedException(String what) {
      super(what);
    }
  }

  /**
   * Work for runInBackground, given DatabaseManager's database on a background thread.
   */
  protected interface DbRunnable {
    void execute(SQLiteDatabase database);
  }
}
