/*
 * Creates and migrates the app's SQLite database from one ordered list of statements,
 * DBVersion.QUERIES, with DBVersion.BOUNDARIES mapping each schema version to the index in that
 * list where the version starts. A fresh install runs every real statement. An upgrade runs only
 * the slice between the old and new version's boundaries, inside one transaction. Some list
 * indexes also trigger Java-side steps afterwards: changing sync state held by OAuthUtils, or
 * filling derived lowercase columns row by row through the private helpers. Markers in the list
 * ("SKIP", or entries starting with "RESYNC") hold an index without being run as SQL, so the
 * numbered steps stay aligned.
 */
package ru.dalretra.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.controlaouth.OAuthUtils;
import ru.dalretra.android.support.Setting;
import ru.dalretra.android.support.ZenDate;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.User;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "dalretraDB";

    private final Context mContext;

    /**
     * dbVersion is passed straight to SQLiteOpenHelper, which compares it with the stored version
     * to decide between onCreate and onUpgrade.
     */
    public DBHelper(Context ctx, int dbVersion) {
        super(ctx, DB_NAME, null, dbVersion);
        mContext = ctx;
    }

    /**
     * Removes the database file by name; callers close the helper first so no open connection
     * remains.
     */
    public void deleteDB() {
        mContext.deleteDatabase(DB_NAME);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // A new database gets the final schema directly, so resync markers and placeholders are
        // passed over; there is no old data to resync.
        for (String query : DBVersion.QUERIES) {
            if (query.indexOf("RESYNC") != 0 && !query.equals("SKIP"))
                db.execSQL(query);
        }

        db.setVersion(DBVersion.QUERIES.length);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both versions index BOUNDARIES, so the slice is [BOUNDARIES[old], BOUNDARIES[new]); if
        // those were 40 and 43, statements 40, 41 and 42 would run.
        int queryFrom = DBVersion.BOUNDARIES[oldVersion];
        int queryTo = DBVersion.BOUNDARIES[newVersion];
        // One transaction for the whole slice means a failure at any step leaves the database at
        // the old version with none of the slice applied.
        db.beginTransaction();
        try {
            for (int i = queryFrom; i < queryTo; i++) {
                String query = DBVersion.QUERIES[i];
                // SKIP и RESYNC не выполняются как SQL, но шаги ниже для них всё равно выполняются
                if (!query.equals("SKIP")) {
                    if (query.indexOf("RESYNC") == 0) {
                        // Splitting on single spaces: "RESYNC" alone gives length 1 and triggers a
                        // full resync by zeroing the server timestamp, while "RESYNC tag budget"
                        // adds "tag" and "budget" to the entities to reload.
                        String[] parum = query.split(" ");
                        if (parum.length <= 1) {
                            OAuthUtils.setLastServerTimestamp(0L);
                        } else {
                            HashSet<String> reload = OAuthUtils.getReloadEntities();
                            // restart with RESYNC x y z => reload x,y,z
                            for (int j = 1; j < parum.length; j++) {
                                reload.add(parum[j]);
                            }
                            OAuthUtils.setReloadEntities(reload);
                        }
                    } else {
                        // Сохраняем копию счетов для переноса данных на шаге 133
                        if (i == 132) {
                            // The snapshot is taken before statement 132 runs, so it holds the
                            // account rows as they were before that statement changes the table.
                            db.execSQL("DROP TABLE IF EXISTS account_old1;");
                            db.execSQL("CREATE TABLE account_old1 AS SELECT * FROM account;");
                        }
                        try {
                            db.execSQL(query);
                        } catch (Exception e) {
                            // Уже существующая колонка log на шагах 46 и 47 не считается ошибкой
                            if ((i == 46 || i == 47) && e.getMessage().matches("duplicate column name: log.*"))
                                continue;
                            // Any other failure propagates to the outer catch and aborts the whole
                            // upgrade.
                            throw e;
                        }
                    }
                }
                // Восстанавливаем логин пользователя из БД
                if (i == 103) {
                    Cursor cursor = null;
                    try {
                        // Failures here are swallowed on purpose, so a missing table or column
                        // does not abort the upgrade; the login is simply left as it was.
                        cursor = db.rawQuery("SELECT login FROM `user` LIMIT 1", null);
                        if (cursor.moveToFirst())
                            OAuthUtils.setUserLogin(cursor.getString(0));
                    } catch (Exception ignored) {
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                } else if (i == 107) {
                    HashSet<String> reload = OAuthUtils.getReloadEntities();
                    reload.add("tag");
                    reload.add("budget");
                    OAuthUtils.setReloadEntities(reload);
                } else if (i == 114) {
                    addMerchantLowerTitle(db);
                } else if (i == 115) {
                    Setting<Long> clientTimestamp = OAuthUtils.getLastClientTimestampSetting();
                    long serverTimestamp = OAuthUtils.getLastServerTimestamp();
                    // A positive client timestamp more than 86,400 (one day in seconds) behind the
                    // server's is pulled up to exactly one day behind: server 1,000,000 and client
                    // 500,000 give 913,600. A zero client timestamp is left alone.
                    if (clientTimestamp.value < serverTimestamp - 60 * 60 * 24 && clientTimestamp.value > 0) {
                        clientTimestamp.value = serverTimestamp - 60 * 60 * 24;
                        clientTimestamp.changed = ZenDate.getMillis();
                        OAuthUtils.setLastClientTimestamp(clientTimestamp);
                    }
                } else if (i == 121) {
                    addLowerPayee(db, "transaction");
                } else if (i == 123) {
                    addLowerPayee(db, "reminderMarker");
                    addLowerPayee(db, "reminder");
                } else if (i == 130) {
                    // When the slice started after index 114, the earlier fill steps did not run
                    // in this pass, so all lowercase columns are filled here; otherwise they were
                    // already filled earlier in the same upgrade.
                    if (queryFrom > 114) {
                        addMerchantLowerTitle(db);
                        addLowerPayee(db, "transaction");
                        addLowerPayee(db, "reminderMarker");
                        addLowerPayee(db, "reminder");
                    }
                    addCompanyLowerTitle(db);
                } else if (i == 133) {
                    // Only the listed columns are copied back from the snapshot; any other column
                    // in the new account table gets its default.
                    db.execSQL("INSERT INTO account " +
                            "(id,instrument,title,type,user,archive, " +
                            "balance,changed,company,creditLimit," +
                            "enableSMS,inBalance,enableCorrection," +
                            "startBalance,syncID,capitalization,created, " +
                            "percent,role,hidden) " +
                            "SELECT id,instrument,title,type,user,archive, " +
                            "balance,changed,company,creditLimit," +
                            "enableSMS,inBalance,enableCorrection," +
                            "startBalance,syncID,capitalization,created, " +
                            "percent,role,hidden " +
                            "FROM account_old1;");
                    db.execSQL("DROP TABLE IF EXISTS account_old1;");
                } else if (i == 138) {
                    encryptPaidTill(db);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Errors are reported and rethrown, so the transaction rolls back and the open fails
            // instead of going on with an unmigrated schema.
            DalreTra.reportError(e);
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * For each user row where both id and paidTill are non-null, stores User.encryptPaidTill(id,
     * paidTill) in paidTillStr; rows with either null keep their current paidTillStr.
     */
    private void encryptPaidTill(SQLiteDatabase db) throws Exception {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT id, paidTill FROM user;", null);
            while (cursor.moveToNext()) {
                Long id = ObjectTable.readCursor(Long.class, cursor, 0);
                Long paidTill = ObjectTable.readCursor(Long.class, cursor, 1);
                if (id != null && paidTill != null) {
                    String paidTillStr = User.encryptPaidTill(id, paidTill);
                    db.execSQL("UPDATE user SET paidTillStr = ? WHERE id = ?",
                            new String[]{paidTillStr, id.toString()});
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void addCompanyLowerTitle(SQLiteDatabase db) throws Exception {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT id, title, fullTitle FROM company", null);
            // One args array is reused for every row; both slots are overwritten before each
            // UPDATE, in placeholder order: value first, then id.
            String[] args = new String[2];
            while (cursor.moveToNext()) {
                String id = ObjectTable.readCursor(String.class, cursor, 0);
                if (id != null) {
                    args[1] = id;
                    // lower_title is the lowered title followed directly by the lowered fullTitle,
                    // with no separator, as produced by ZenUtils.getSqlLowerTitle.
                    args[0] = ZenUtils.getSqlLowerTitle(ObjectTable.readCursor(String.class, cursor, 1)) +
                            ZenUtils.getSqlLowerTitle(ObjectTable.readCursor(String.class, cursor, 2));
                    db.execSQL("UPDATE company SET lower_title = ? WHERE id = ?", args);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void addMerchantLowerTitle(SQLiteDatabase db) throws Exception {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT id, title FROM merchant", null);
            String[] args = new String[2];
            while (cursor.moveToNext()) {
                String id = ObjectTable.readCursor(String.class, cursor, 0);
                if (id != null) {
                    // The title is read with getString directly, while the id goes through
                    // ObjectTable.readCursor; rows with a null id are skipped.
                    args[0] = ZenUtils.getSqlLowerTitle(cursor.getString(1));
                    args[1] = id;
                    db.execSQL("UPDATE merchant SET lowerTitle = ? WHERE id = ?", args);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void addLowerPayee(SQLiteDatabase db, String table) throws Exception {
        Cursor cursor = null;
        try {
            // Backticks quote the name, because "transaction" is an SQL keyword. The name is
            // concatenated into the SQL, and the shown callers pass only literal table names.
            table = "`" + table + "`";
            // Rows with a null or empty payee are not selected, so their lowerPayee keeps whatever
            // value it already had.
            cursor = db.rawQuery("SELECT id, payee FROM " + table + " WHERE id IS NOT NULL AND payee IS NOT NULL AND length(payee) > 0", null);
            String[] args = new String[2];
            while (cursor.moveToNext()) {
                String id = ObjectTable.readCursor(String.class, cursor, 0);
                if (id != null) {
                    args[0] = ZenUtils.getSqlLowerTitle(cursor.getString(1));
                    args[1] = id;
                    db.execSQL("UPDATE " + table + " SET lowerPayee = ? WHERE id = ?", args);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
