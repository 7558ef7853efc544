package ru.dalretra.android.infrastructure.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import ru.dalretra.android.DalreTra;

/**
 * Provides access to the database in a multi-threaded environment
 */
public abstract class DatabaseManager {
    /**
     * The highest schema version is the last index of VERSIONS.
     */
    private static final int DB_VERSION = DatabaseMigrations.VERSIONS.length - 1;
    private static DatabaseHelper dbHelper = null;
    private static SQLiteDatabase database = null;
    private static int openCount = 0;

    /**
     * Closing also deletes the database file and resets the open counter.
     */
    public static synchronized void close() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper.delete();
        }
        database = null;
        dbHelper = null;
        openCount = 0;
    }

    /**
     * Reads every row from the cursor's current state; the caller keeps ownership and must close
     * the cursor.
     */
    public static ArrayList cursorToContentValuesList(Cursor cursor) {
        ArrayList<ContentValues> list = new ArrayList<>(cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                list.add(row);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Returns the database
     *
     * @return database
     */
    public static synchronized SQLiteDatabase getDatabase() {
        // Null until open has been called, and null again after close.
        return database;
    }

    /**
     * Returns a comma separated string of question marks, with one question mark per passed object.
     * <p/>
     * Useful for binding a list of values to an "in" statement, e.g.:
     * <pre>
     *     String sql = "SELECT * FROM TABLE_NAME WHERE COLUMN_NAME IN ( " + makePlaceholders(length) + " )";
     * </pre>
     *
     * @param len The length of the items to bind - i.e. the array/collection you're binding.
     * @return A comma separated string with one question mark per object.
     * @throws RuntimeException if {@code len < 1}.
     */
    public static String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            // Example: len 3 gives "?,?,?", five characters, which is 3 * 2 - 1.
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Open the database connection
     */
    public static synchronized void open() {
        // Only the first open creates the helper; later calls just increase the counter, which
        // nothing here decrements.
        if (openCount++ == 0 && database == null) {
            dbHelper = new DatabaseHelper(DalreTra.getAppContext(), DB_VERSION);
            database = dbHelper.getWritableDatabase();
            // Write-ahead logging lets readers on other threads work while a write is in progress.
            database.enableWriteAheadLogging();
        }
    }

    public static ArrayList queryContentValues(Context context, String table, String[] columns, String selection, String[] selectionArgs, String sortBy, String order) {
        Cursor cursor = null;
        try {
            String sortOrder = null;
            if (sortBy != null) {
                // The direction is appended only when given; without a column there is no ORDER BY.
                sortOrder = order != null ? sortBy + " " + order : sortBy;
            }
            cursor = getDatabase().query(table, columns, selection, selectionArgs, null, null, sortOrder);
            return cursorToContentValuesList(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
