/*
 * Holds a budget challenge's split as three integer shares, and converts it to and from a flat
 * JSON object with the keys fixed, savings and flexible.
 */
package ru.dalretra.android.infrastructure.db.tableobjects;

import org.json.JSONObject;

import ru.dalretra.android.DalreTra;

import unnamed.StringConcat;
import unnamed.ModelLookup;

public final class SimpleBudgetChallenge extends Challenge {
    public final Settings settings = new Settings();

    @Override
    public final String getSettings() {
        int fixed = this.settings.fixed;
        int savings = this.settings.savings;
        // With the defaults unchanged, the result is {"fixed":50,"savings":20,"flexible":30}.
        return StringConcat.appendAndBuild(this.settings.flexible, "}", ModelLookup.startBuilderWithInts("{\"fixed\":", fixed, ",\"savings\":", savings, ",\"flexible\":"));
    }

    @Override
    public final void setSettings(String json) {
        Settings settings = this.settings;
        // A null input keeps the current values.
        if (json == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            // The fields are assigned one by one. If "savings" is missing, fixed and flexible are
            // already updated when the exception is reported.
            settings.fixed = object.getInt("fixed");
            settings.flexible = object.getInt("flexible");
            settings.savings = object.getInt("savings");
        } catch (Exception e) {
            DalreTra.reportError(e);
        }
    }

    public static final class Settings {
        /**
         * Defaults in use until setSettings parses a value.
         */
        public int fixed = 50;
        public int savings = 20;
        public int flexible = 30;
    }
}
