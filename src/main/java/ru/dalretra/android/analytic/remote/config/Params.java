/*
 * Holds three remote setting values, each read from a JSON object with a fixed default, and
 * serialises them back to JSON for the cache. The static getters return the default on any
 * failure, including a null object, a missing key or a value that cannot be converted.
 */
package ru.dalretra.android.analytic.remote.config;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class Params {

    // tutorial
    static final String TUTORIAL = "tutorial";
    // tabs
    static final String TABS = "tabs";
    // sms push
    static final String SMS_PUSH = "smsPush";

    public final String tutorial;
    public final String tabs;
    public final String smsPush;

    /**
     * A null json, as passed after a failed parse or a cache clear, yields popup, no_tabs and
     * enabled.
     */
    Params(@Nullable JSONObject json) {
        tutorial = getString(json, TUTORIAL, "popup");
        tabs = getString(json, TABS, "no_tabs");
        smsPush = getString(json, SMS_PUSH, "enabled");
    }

    @Nullable
    String toJsonString() {
        // Uses the same keys the constructor reads, so the cached string parses back into the same
        // values.
        JSONObject json = new JSONObject();
        try {
            json.put(TUTORIAL, tutorial);
            json.put(TABS, tabs);
            json.put(SMS_PUSH, smsPush);
            return json.toString();
        } catch (Exception ignored) {
        }
        return null;
    }

    public static boolean getBoolean(@Nullable JSONObject json, String name, boolean defaultValue) {
        try {
            return json.getBoolean(name);
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    public static String getString(@Nullable JSONObject json, String name, String defaultValue) {
        try {
            return json.getString(name);
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    public static int getInt(@Nullable JSONObject json, String name, int defaultValue) {
        try {
            return json.getInt(name);
        } catch (Exception ignored) {
        }
        return defaultValue;
    }
}
