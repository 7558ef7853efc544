/*
 * Keeps one process-wide SQLite connection in static fields behind synchronized accessors. open
 * builds a DBHelper at the newest schema version, and its getWritableDatabase call is what runs
 * creation or migration. getDb hands out that connection, and clear closes it and deletes the
 * database file. readDataBase and cursorToValueList turn query results into lists of
 * ContentValues, and makeSqlPlaceholders builds "?" lists for parameterised IN clauses.
 */
package ru.dalretra.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import java.util.ArrayList;

import ru.dalretra.android.DalreTra;

public class WorkWithDataBase {

    /**
     * The highest valid index into BOUNDARIES, so DBHelper.onUpgrade can look up
     * BOUNDARIES[newVersion] without going out of range.
     */
    private static final int DB_VERSION = DBVersion.BOUNDARIES.length - 1;

    private static DBHelper mDBHelper = null;
    private static SQLiteDatabase mDB = null;
    private static int mOpenCounter = 0;

    // открыть БД
    public static synchronized void open() {
        // The counter is incremented on every call, but only the first call with no connection
        // creates the helper and opens the database.
        if (mOpenCounter++ == 0 && mDB == null) {
            mDBHelper = new DBHelper(DalreTra.getAppContext(), DB_VERSION);
            mDB = mDBHelper.getWritableDatabase();
            if (Build.VERSION.SDK_INT >= 11)
                mDB.enableWriteAheadLogging();
        }
    }

    /**
     * Resetting the counter and both references lets the next open create a fresh file, so
     * onCreate runs again.
     */
    public static synchronized void clear() {
        if (mDBHelper != null) {
            mDBHelper.close();
            mDBHelper.deleteDB();
        }
        mDB = null;
        mDBHelper = null;
        mOpenCounter = 0;
    }
    // получить объект БД
    public static synchronized SQLiteDatabase getDb() {
        // Returns null before the first open and after clear.
        return mDB;
    }

    public static ArrayList<ContentValues> readDataBase(Context context, String table, String[] column, String selection,
                                                        String[] selectionArgs, String sortcolomn, String viewsort) {
        Cursor localCursor = null;
        try {
            String sortOrder = null;
            // The sort direction is appended only when given; without a sort column no order is
            // applied.
            if (sortcolomn != null) {
                // For example, "date" with "DESC" gives "date DESC"; a null direction leaves just
                // the column name.
                sortOrder = viewsort != null ? sortcolomn + " " + viewsort : sortcolomn;
            }
            localCursor = getDb().query(table, column, selection, selectionArgs, null, null, sortOrder);
            return cursorToValueList(localCursor);
        } finally {
            if (localCursor != null)
                localCursor.close();
        }
    }

    public static ArrayList<ContentValues> cursorToValueList(Cursor c) {
        // Does not close the cursor; that is left to the caller, as readDataBase does. An empty
        // cursor yields an empty list.
        ArrayList<ContentValues> list = new ArrayList<>(c.getCount());
        if (c.moveToFirst()) {
            do {
                ContentValues buffer = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, buffer);
                list.add(buffer);
            } while (c.moveToNext());
        }
        return list;
    }

    public static String makeSqlPlaceholders(int len) {
        if (len < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            // The capacity is exact: len 3 gives "?,?,?", which is 5 characters. Zero or negative
            // len throws instead.
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }
}
