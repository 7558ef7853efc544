/*
 * Builds and upgrades the local SQLite database from the ordered statement list in
 * DatabaseMigrations. A fresh install runs every plain statement. An upgrade maps the old and new
 * versions through VERSIONS to a range of statement indices and runs that range in one
 * transaction. Entries beginning with "RESYNC" change no schema; they only mark sync state in
 * SessionStorage. After certain indices, private backfill methods read rows through a cursor and
 * write derived columns one row at a time: normalized search text, the formatted paid-till string,
 * viewed flags and balance mode.
 */
package ru.dalretra.android.infrastructure.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.MainActivity;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.android.support.PreferenceValue;
import ru.dalretra.android.support.StringHelper;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.User;
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetBalanceMode;
import app.session.SessionStorage;

/**
 * Creates and migrates the app's SQLite database
 */
class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Kept only so delete() can remove the database file by name.
     */
    private final Context context;

    public DatabaseHelper(Context context, final int dbVersion) {
        // The version passed here is what SQLiteOpenHelper compares with the stored one to choose
        // between onCreate and onUpgrade.
        super(context, "dalretraDB", null, dbVersion);
        this.context = context;
    }

    /**
     * Fills company.lower_title for each row with a non-null id by joining the normalized title
     * and the normalized full title. For example, title "A" and fullTitle "B" give normalize("A")
     * followed directly by normalize("B").
     */
    private void migrateCompanyLowerTitles(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT id, title, fullTitle FROM company", null);
            // A single array serves every row; both slots are overwritten before each update.
            String[] params = new String[2];
            while (cursor.moveToNext()) {
                String objectId = ObjectTable.readCursorValue(String.class, cursor, 0);
                if (objectId != null) {
                    String title = ObjectTable.readCursorValue(String.class, cursor, 1);
                    String fullTitle = ObjectTable.readCursorValue(String.class, cursor, 2);
                    params[0] = StringHelper.normalizeString(title) + StringHelper.normalizeString(fullTitle);
                    params[1] = objectId;
                    final String sql = "UPDATE company SET lower_title = ? WHERE id = ?";
                    db.execSQL(sql, params);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    private void migrateLowerComments(SQLiteDatabase db, final String tableName) {
        Cursor cursor = null;
        try {
            // Backticks quote the table name because "transaction" is an SQL keyword and would not
            // parse bare.
            String table = "`" + tableName + "`";
            // Only rows with a non-empty comment are selected, so rows with null or empty comments
            // keep whatever lowerComment they already hold.
            cursor = db.rawQuery("SELECT id, comment FROM " + table + " WHERE id IS NOT NULL AND comment IS NOT NULL AND length(comment) > 0", null);
            String[] params = new String[2];
            while (cursor.moveToNext()) {
                String rowId = ObjectTable.readCursorValue(String.class, cursor, 0);
                if (rowId != null) {
                    String comment = cursor.getString(1);
                    params[0] = StringHelper.normalizeString(comment);
                    params[1] = rowId;
                    final String sql = "UPDATE " + table + " SET lowerComment = ? WHERE id = ?";
                    db.execSQL(sql, params);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same per-row pattern as migrateLowerComments, applied to the payee column. It is used for
     * transaction, reminderMarker and reminder.
     */
    private void migrateLowerPayees(SQLiteDatabase db, final String tableName) {
        Cursor cursor = null;
        try {
            String table = "`" + tableName + "`";
            cursor = db.rawQuery("SELECT id, payee FROM " + table + " WHERE id IS NOT NULL AND payee IS NOT NULL AND length(payee) > 0", null);
            String[] params = new String[2];
            while (cursor.moveToNext()) {
                String rowId = ObjectTable.readCursorValue(String.class, cursor, 0);
                if (rowId != null) {
                    String payee = cursor.getString(1);
                    params[0] = StringHelper.normalizeString(payee);
                    params[1] = rowId;
                    final String sql = "UPDATE " + table + " SET lowerPayee = ? WHERE id = ?";
                    db.execSQL(sql, params);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Fills merchant.lowerTitle with the normalized title. Unlike the payee and comment backfills,
     * this query does no filtering, so null or empty titles are normalized too.
     */
    private void migrateMerchantLowerTitles(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT id, title FROM merchant", null);
            String[] params = new String[2];
            while (cursor.moveToNext()) {
                String rowId = ObjectTable.readCursorValue(String.class, cursor, 0);
                if (rowId != null) {
                    String title = cursor.getString(1);
                    params[0] = StringHelper.normalizeString(title);
                    params[1] = rowId;
                    final String sql = "UPDATE merchant SET lowerTitle = ? WHERE id = ?";
                    db.execSQL(sql, params);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes paidTillStr through User.formatPaidTill. Users whose id or paidTill is null are left
     * unchanged.
     */
    private void migrateUserPaidTill(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT id, paidTill FROM user;", null);
            while (cursor.moveToNext()) {
                Long userId = ObjectTable.readCursorValue(Long.class, cursor, 0);
                Long paidTill = ObjectTable.readCursorValue(Long.class, cursor, 1);
                if (userId != null && paidTill != null) {
                    String paidTillStr = User.formatPaidTill(userId, paidTill);
                    String[] params = new String[2];
                    params[0] = paidTillStr;
                    params[1] = userId.toString();
                    final String sql = "UPDATE user SET paidTillStr = ? WHERE id = ?";
                    db.execSQL(sql, params);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void migrateTransactionViewed(SQLiteDatabase db) {
        // The timestamp is put into the SQL as a quoted literal.
        final String lastShownTimestamp = String.valueOf(MainActivity.getLastShownTimestamp());
        // Transactions imported after the last shown timestamp become 'false' (not viewed); all
        // others become 'true'.
        db.execSQL("UPDATE `transaction` SET viewed = CASE WHEN imported > '" + lastShownTimestamp + "' THEN 'false' ELSE 'true' END");
    }

    private void migrateBalanceMode(SQLiteDatabase db) {
        // The preference is read and removed before the early return, so it is used up on the
        // first run whatever its value.
        int balanceMode = DalreTra.getPreferences().getInt("FREE_MONEY_BALANCE_MODE", 0);
        DalreTra.getPreferences().edit().remove("FREE_MONEY_BALANCE_MODE").apply();
        // меняем параметры только если пользователь до обновления использовал план
        if (balanceMode != SmartBudgetBalanceMode.BUDGET_LIMIT.ordinal()) return;
        // нужно или все id или id текущего пользователя
        final String condition;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT id, login FROM user;", null);
            String filter = null;
            // With exactly one user, the empty filter makes the update below cover every row.
            if (cursor.getCount() == 1) {
                // если это единственный пользователь который и был, то и обрабатываем только его
                filter = "";
            } else {
                Long userId = SessionStorage.getUserId();
                String userLogin = SessionStorage.getUserLogin();
                // иначе ищем текущего пользователя
                if (userId != 0 || userLogin != null) {
                    while (cursor.moveToNext()) {
                        Long id = ObjectTable.readCursorValue(Long.class, cursor, 0);
                        String login = ObjectTable.readCursorValue(String.class, cursor, 1);
                        if (id.equals(userId) || (login != null && login.equalsIgnoreCase(userLogin))) {
                            // если такой id есть в таблице пользователей, то обрабатываем только его
                            filter = "id = '" + id + "'";
                            break;
                        }
                    }
                }
            }
            condition = filter;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // если в условиях что то есть, то приступаем к обновлению
        if (condition != null) {
            // Only users still in BALANCE mode move to BUDGET_LIMIT, and changed is stamped. A
            // filter of "id = '5'" yields "WHERE id = '5' AND planBalanceMode = …"; an empty
            // filter drops the id clause and the AND.
            db.execSQL("UPDATE `user` SET planBalanceMode = '" + SmartBudgetBalanceMode.BUDGET_LIMIT.toString() + "'" +
                    ", changed = '" + DateHelper.nowSeconds() + "'" +
                    " WHERE " + condition + (!condition.isEmpty() ? " AND " : "") +
                    "planBalanceMode = '" + SmartBudgetBalanceMode.BALANCE.toString() + "'");
        }
    }

    public void delete() {
        // Deletes the database file by its name, as opposed to only closing it.
        context.deleteDatabase("dalretraDB");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String s : DatabaseMigrations.STATEMENTS) {
            // indexOf("RESYNC") != 0 means the statement does not start with RESYNC. Sync markers
            // and SKIP placeholders are not SQL, so a fresh schema runs only the real statements.
            if (s.indexOf("RESYNC") != 0 && !s.equals("SKIP")) {
                db.execSQL(s);
            }
        }
        db.setVersion(DatabaseMigrations.STATEMENTS.length);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // VERSIONS[v] is the count of statements a schema at version v already has. The loop
        // therefore runs indices upgradeFrom to upgradeTo − 1. Example: VERSIONS[old]=120 and
        // VERSIONS[new]=125 run indices 120 to 124.
        int upgradeFrom = DatabaseMigrations.VERSIONS[oldVersion];
        int upgradeTo = DatabaseMigrations.VERSIONS[newVersion];
        // All statements and backfills share one transaction. Any exception is reported, rethrown
        // and rolls back the whole upgrade.
        db.beginTransaction();
        try {
            for (int i = upgradeFrom; i < upgradeTo; i++) {
                String s = DatabaseMigrations.STATEMENTS[i];
                if (!s.equals("SKIP")) {
                    if (s.indexOf("RESYNC") == 0) {
                        // "RESYNC a b" adds a and b to the entities to reload. A bare "RESYNC"
                        // sets the last server timestamp to 0.
                        String[] fields = s.split(" ");
                        if (fields.length > 1) {
                            HashSet<String> reloadEntities = SessionStorage.getReloadEntities();
                            for (int j = 1; j < fields.length; j++) {
                                reloadEntities.add(fields[j]);
                            }
                            SessionStorage.setReloadEntities(reloadEntities);
                        } else {
                            SessionStorage.setLastServerTimestamp(0L);
                        }
                    } else {
                        try {
                            // The account snapshot must exist before statement 132 runs. Step 133
                            // copies the listed columns back from account_old1 and then drops it.
                            if (i == 132) {
                                db.execSQL("DROP TABLE IF EXISTS account_old1;");
                                db.execSQL("CREATE TABLE account_old1 AS SELECT * FROM account;");
                            }
                            db.execSQL(s);
                        } catch (Exception e) {
                            // A duplicate "log" column error is tolerated only at indices 46 and
                            // 47. Any other failure is rethrown and aborts the upgrade.
                            if ((i != 46 && i != 47) || !e.getMessage().matches("duplicate column name: log.*")) {
                                throw e;
                            }
                        }
                    }
                }

                // some additional actions
                if (i == 103) {
                    // The index-specific actions below run after step i even when that step was
                    // SKIP or RESYNC. After 103, the first user's login is copied into
                    // SessionStorage, and read errors are ignored.
                    Cursor cursor = null;
                    try {
                        cursor = db.rawQuery("SELECT login FROM `user` LIMIT 1", null);
                        if (cursor.moveToFirst()) {
                            SessionStorage.setUserLogin(cursor.getString(0));
                        }
                    } catch (Exception ignored) {
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else if (i == 107) {
                    // After 107, tag and budget are added to the set of entities to reload.
                    HashSet<String> entities = SessionStorage.getReloadEntities();
                    entities.add("tag");
                    entities.add("budget");
                    SessionStorage.setReloadEntities(entities);
                } else if (i == 114) {
                    migrateMerchantLowerTitles(db);
                } else if (i == 121) {
                    migrateLowerPayees(db, "transaction");
                } else if (i == 123) {
                    migrateLowerPayees(db, "reminderMarker");
                    migrateLowerPayees(db, "reminder");
                } else if (i == 130) {
                    // Upgrades that start at or below index 114 have already run these backfills
                    // in this loop. Starting at 120, for example, all four rerun here, and then
                    // the company backfill follows.
                    if (upgradeFrom > 114) {
                        migrateMerchantLowerTitles(db);
                        migrateLowerPayees(db, "transaction");
                        migrateLowerPayees(db, "reminderMarker");
                        migrateLowerPayees(db, "reminder");
                    }
                    migrateCompanyLowerTitles(db);
                } else if (i == 115) {
                    PreferenceValue<Long> localTimestamp = SessionStorage.loadLocalTimestamp();
                    long lastServerTimestamp = SessionStorage.getLastServerTimestamp();
                    // A collision means the local timestamp is more than 86400 below the server
                    // one. Example: server 200000, local 50000 gives 50000 < 113600, so local
                    // becomes 113600. A local value of 0 is left as it is.
                    boolean collision = localTimestamp.value < lastServerTimestamp - 86400;
                    if (collision && localTimestamp.value > 0) {
                        localTimestamp.value = lastServerTimestamp - 86400;
                        localTimestamp.changed = DateHelper.nowMillis();
                        SessionStorage.saveLocalTimestamp(localTimestamp);
                    }
                } else if (i == 133) {
                    db.execSQL(
                        "INSERT INTO account (" +
                        "id," +
                        "instrument," +
                        "title," +
                        "type," +
                        "user," +
                        "archive, " +
                        "balance," +
                        "changed," +
                        "company," +
                        "creditLimit," +
                        "enableSMS," +
                        "inBalance," +
                        "enableCorrection," +
                        "startBalance," +
                        "syncID," +
                        "capitalization," +
                        "created, " +
                        "percent," +
                        "role," +
                        "hidden) " +
                        "SELECT " +
                        "id," +
                        "instrument," +
                        "title," +
                        "type," +
                        "user," +
                        "archive, " +
                        "balance," +
                        "changed," +
                        "company," +
                        "creditLimit," +
                        "enableSMS," +
                        "inBalance," +
                        "enableCorrection," +
                        "startBalance," +
                        "syncID," +
                        "capitalization," +
                        "created, " +
                        "percent," +
                        "role," +
                        "hidden " +
                        "FROM account_old1" +
                        ";");
                    db.execSQL("DROP TABLE IF EXISTS account_old1;");
                } else if (i == 138) {
                    migrateUserPaidTill(db);
                } else if (i == 179) {
                    migrateTransactionViewed(db);
                } else if (i == 183) {
                    migrateLowerComments(db, "transaction");
                    migrateLowerComments(db, "reminderMarker");
                    migrateLowerComments(db, "reminder");
                } else if (i == 184 && upgradeFrom == 184) {
                    migrateLowerComments(db, "transaction");
                    migrateLowerComments(db, "reminderMarker");
                    migrateLowerComments(db, "reminder");
                } else if (i == 191) {
                    // After 191, the application cache is invalidated.
                    DalreTra.getAppComponent().getCache().invalidate();
                } else if (i == 202) {
                    // Removes transactions whose two accounts are the same id that is missing from
                    // account, and transactions that have neither account.
                    String query = "DELETE FROM `transaction` WHERE " +
                            "(incomeAccount = outcomeAccount AND incomeAccount NOT IN (SELECT id FROM account)) " +
                            "OR (incomeAccount IS NULL AND outcomeAccount IS NULL);";
                    db.execSQL(query);
                } else if (i == 223) {
                    migrateBalanceMode(db);
                }
            }
            // The commit happens only if every step in the range finished without throwing.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DalreTra.reportError(e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }
}
