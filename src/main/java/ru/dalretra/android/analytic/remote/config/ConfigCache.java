/*
 * Stores remote settings in SharedPreferences as a JSON string with the Unix time of the last
 * write, and keeps the parsed Params in memory. The first getParams call loads and parses the
 * stored string, and updateCache and clear later replace the in-memory value. Those writes lock
 * the same monitor as the lazy load, so a concurrent first load cannot overwrite a newer value.
 */
package ru.dalretra.android.analytic.remote.config;

import android.content.SharedPreferences;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import org.json.JSONObject;

import ru.dalretra.android.support.ZenDate;

/**
 * Кэширование удаленных настроек
 */

class ConfigCache {

    private static final String SETTINGS_REMOTE_CONFIG_DATA = "SETTINGS_REMOTE_CONFIG_DATA";
    private static final String SETTINGS_REMOTE_CONFIG_CACHE_CHANGED = "SETTINGS_REMOTE_CONFIG_CACHE_CHANGED";

    private final @NonNull
    SharedPreferences mSettings;

    // носитель данных из кэша должен быть volatile
    @VisibleForTesting
    volatile @Nullable
    Params mParams = null;

    ConfigCache(@NonNull SharedPreferences settings) {
        mSettings = settings;
    }

    /**
     * Возвращает последние считанные из кэша данные, если никогда не считывался кэш,
     * то загружает данные из кэша сразу.
     */
    Params getParams() {
        // double-checked locking
        if (mParams == null) {
            synchronized (this) {
                if (mParams == null) {
                    mParams = getParamsFromSettings();
                }
            }
        }
        return mParams;
    }

    private Params getParamsFromSettings() {
        // A missing or malformed stored string makes the JSONObject constructor throw. The failure
        // is caught, json stays null and Params falls back to its defaults.
        String paramsStr = mSettings.getString(SETTINGS_REMOTE_CONFIG_DATA, null);
        JSONObject json = null;
        try {
            json = new JSONObject(paramsStr);
        } catch (Exception ignored) {
        }
        return new Params(json);
    }

    void updateCache(Params params) {
        mSettings.edit()
                .putString(SETTINGS_REMOTE_CONFIG_DATA, params.toJsonString())
                .putLong(SETTINGS_REMOTE_CONFIG_CACHE_CHANGED, ZenDate.getUnixTimestamp())
                .apply();

        synchronized (this) {
            mParams = params;
        }
    }

    long getCacheChanged() {
        return mSettings.getLong(SETTINGS_REMOTE_CONFIG_CACHE_CHANGED, 0L);
    }

    public void clear() {
        mSettings.edit()
                .remove(SETTINGS_REMOTE_CONFIG_CACHE_CHANGED)
                .remove(SETTINGS_REMOTE_CONFIG_DATA)
                .apply();
        synchronized (this) {
            // This is a defaults-only Params rather than null, so getParams does not reload from
            // preferences. The removed timestamp reads as 0, which makes the cache count as stale.
            mParams = new Params((JSONObject) null);
        }
    }
}
