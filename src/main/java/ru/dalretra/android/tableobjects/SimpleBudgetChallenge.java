/*
 * Represents the "50/20/30" budget challenge, whose settings are three integer shares: fixed,
 * savings and flexible. They default to 50, 20 and 30, and getSettings and setSettings turn them
 * into and out of a JSON string. loadOrCreate fills the object from the current user's challenge
 * row, or when there is none prepares a new challenge marked for pending insert.
 */
package ru.dalretra.android.tableobjects;

import android.database.Cursor;

import org.json.JSONObject;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.support.SessionCache;

public final class SimpleBudgetChallenge extends Challenge {
    /**
     * setSettings changes this instance in place, and getSettings2 returns the same instance, so
     * edits made through it appear in getSettings.
     */
    private SimpleBudgetChallenge.Settings settings = new Settings();

    @Override
    public String getSettings() {
        // The JSON is built by hand in the order fixed, savings, flexible; the defaults give
        // {"fixed":50,"savings":20,"flexible":30}.
        StringBuilder sb = new StringBuilder();
        sb.append("{\"fixed\":");
        sb.append(settings.getFixed());
        sb.append(",\"savings\":");
        sb.append(settings.getSavings());
        sb.append(",\"flexible\":");
        sb.append(settings.getFlexible());
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void setSettings(String settingsJson) {
        // A null string leaves the current settings unchanged.
        if (settingsJson == null) {
            return;
        } else {
            try {
                // getInt throws when a key is missing, and the keys are read in the order fixed,
                // flexible, savings. For example, {"fixed":60} sets fixed to 60, then the missing
                // flexible is reported, and flexible and savings keep their old values.
                JSONObject jo = new JSONObject(settingsJson);
                SimpleBudgetChallenge.Settings current = settings;
                current.setFixed(jo.getInt("fixed"));
                current = settings;
                current.setFlexible(jo.getInt("flexible"));
                current = settings;
                current.setSavings(jo.getInt("savings"));
            } catch (Exception error) {
                DalreTra.reportError(error);
            }
        }

    }

    public final void loadOrCreate() {
        Long userLid = SessionCache.getUserLid();
        Cursor cursor = (Cursor) null;

        try {
            // The user lid is joined into the SQL as quoted text, and only the first matching row
            // is used.
            cursor = DatabaseManager.getDatabase().rawQuery("SELECT * FROM \"challenge\" WHERE user = \'" + userLid + "\' AND type = \'50/20/30\' LIMIT 1", (String[]) null);
            if (cursor.moveToFirst()) {
                this.fromCursor(cursor);
            } else {
                // The new challenge uses "50/20/30" as both id and type. markPendingInsert only
                // flags it, and nothing is written here.
                this.id = "50/20/30";
                this.type = "50/20/30";
                this.userId = userLid;
                this.active = Boolean.TRUE;
                this.markPendingInsert();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

    }

    public final Settings getSettings2() {
        return settings;
    }

    public static final class Settings {
        private int savings;
        private int flexible;
        private int fixed;

        public final int getFixed() {
            return fixed;
        }

        public final void setFixed(int value) {
            fixed = value;
        }

        public final int getFlexible() {
            return flexible;
        }

        public final void setFlexible(int value) {
            flexible = value;
        }

        public final int getSavings() {
            return savings;
        }

        public final void setSavings(int value) {
            savings = value;
        }

        /**
         * The three defaults add up to 100.
         */
        public Settings() {
            fixed = 50;
            savings = 20;
            flexible = 30;
        }
    }
}
