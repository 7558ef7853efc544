/*
 * Persists the auth token, user data, sync timestamps and a set of entities to reload in one
 * SharedPreferences file, which is opened lazily from the app context. Getters fall back to 0 or
 * null, and setters write through apply. The local timestamp is kept as a PreferenceValue holding
 * a value in seconds and a change time in milliseconds. Code that touches it synchronizes on the
 * interned literal "last_diff_local_time" and clamps both fields to the current time. A save never
 * moves it to an older change time.
 */
package app.session;

import android.content.SharedPreferences;

import java.util.HashSet;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.support.PreferenceValue;
import ru.dalretra.android.support.DateHelper;
import ru.dalretra.mobile.domain.service.auth.Session;

public abstract class SessionStorage {
    private static volatile SharedPreferences preferences;

    public static void clearSession() {
        SharedPreferences.Editor edit = getPrefs().edit();
        // Holds the timestamp lock so the removal cannot interleave with a timestamp load-and-save
        // on another thread.
        synchronized (("last_diff_local_time")) {
            edit.remove("last_diff_local_timeChanged");
            edit.remove("last_diff_local_time");
            edit.remove("LastServerTimestamp");
            edit.remove("DateTimeLastSynchroniz");
            edit.remove("AccessToken");
            edit.remove("AccessTokenSecret");
            edit.remove("UserId");
            edit.remove("UserLogin");
            edit.remove("ReloadEntities");
            edit.remove("UserSession");
            edit.apply();
        }
    }

    public static String getAccessToken() {
        return getPrefs().getString("AccessToken", null);
    }

    public static long getLocalTimestamp() {
        return ((Long) loadLocalTimestamp().value).longValue();
    }

    public static PreferenceValue loadLocalTimestamp() {
        PreferenceValue preferenceValue;
        synchronized (("last_diff_local_time")) {
            preferenceValue = new PreferenceValue(Long.class);
            preferenceValue.loadFrom(getPrefs(), "last_diff_local_time", Long.valueOf(0));
            long nowMillis = DateHelper.nowMillis();
            // Clamp stored values that lie in the future
            if (preferenceValue.changed > nowMillis || (preferenceValue.value != null && ((Long) preferenceValue.value).longValue() > nowMillis / 1000)) {
                preferenceValue.changed = Math.min(preferenceValue.changed, nowMillis);
                if (preferenceValue.value != null) {
                    preferenceValue.value = Long.valueOf(Math.min(((Long) preferenceValue.value).longValue(), nowMillis / 1000));
                }
                preferenceValue.save(getPrefs(), "last_diff_local_time");
            }
        }
        return preferenceValue;
    }

    public static long getLastServerTimestamp() {
        return getPrefs().getLong("LastServerTimestamp", 0);
    }

    /**
     * If the key was stored as an int, getLong throws ClassCastException, and the int is then read
     * and widened.
     */
    public static Long getDateTimeLastSynchronized() {
        try {
            return Long.valueOf(getPrefs().getLong("DateTimeLastSynchroniz", 0));
        } catch (ClassCastException e) {
            return Long.valueOf((long) getPrefs().getInt("DateTimeLastSynchroniz", 0));
        }
    }

    public static HashSet getReloadEntities() {
        HashSet hashSet = new HashSet();
        String string = getPrefs().getString("ReloadEntities", null);
        if (string != null && string.length() > 0) {
            // Empty items between commas, as in "a,,b", are added as empty strings, and order is
            // not kept.
            for (String add : string.split(",")) {
                hashSet.add(add);
            }
        }
        return hashSet;
    }

    public static Session getUserSession() {
        return Session.Companion.fromJson(getPrefs().getString("UserSession", null));
    }

    private static SharedPreferences getPrefs() {
        // Lazy double-checked initialization on the volatile field, so the file is opened once
        // even when threads race.
        if (preferences == null) {
            synchronized (SessionStorage.class) {
                if (preferences == null) {
                    preferences = DalreTra.getAppContext().getSharedPreferences("OAuth settings", 0);
                }
            }
        }
        return preferences;
    }

    public static Long getUserId() {
        return Long.valueOf(getPrefs().getLong("UserId", 0));
    }

    public static String getUserLogin() {
        return getPrefs().getString("UserLogin", null);
    }

    public static void setAccessToken(String accessToken) {
        getPrefs().edit().putString("AccessToken", accessToken).apply();
    }

    /**
     * Can only lower the value, because the new value is the minimum of the stored and given
     * values, while changed is refreshed. For example, stored 500 and given 700 keep 500. A null
     * timestamp becomes 0, which then triggers the error report in saveLocalTimestamp. The nested
     * lock on the same literal is reentrant.
     */
    public static void setLocalTimestamp(Long timestamp) {
        if (timestamp == null) {
            timestamp = Long.valueOf(0);
        }
        synchronized (("last_diff_local_time")) {
            PreferenceValue loadLocalTimestamp = loadLocalTimestamp();
            loadLocalTimestamp.changed = DateHelper.nowMillis();
            loadLocalTimestamp.value = Long.valueOf(Math.min(((Long) loadLocalTimestamp.value).longValue(), timestamp.longValue()));
            saveLocalTimestamp(loadLocalTimestamp);
        }
    }

    /**
     * A zero value is reported but still saved. Loading first may write back a clamped pair.
     */
    public static void saveLocalTimestamp(PreferenceValue preferenceValue) {
        if (preferenceValue.value == null) {
            preferenceValue.value = Long.valueOf(0);
        }
        if (((Long) preferenceValue.value).longValue() == 0) {
            DalreTra.reportError(new Exception("Client timestamp 0"));
        }
        synchronized (("last_diff_local_time")) {
            PreferenceValue loadLocalTimestamp = loadLocalTimestamp();
            // An older change with a smaller value takes the stored change time so that it is
            // still saved. For example, stored (800, 2000) with given (600, 1500) saves 600 at
            // 2000, while given (900, 1500) is dropped.
            if (preferenceValue.changed < loadLocalTimestamp.changed && ((Long) preferenceValue.value).longValue() < ((Long) loadLocalTimestamp.value).longValue()) {
                preferenceValue.changed = loadLocalTimestamp.changed;
            }
            if (preferenceValue.changed >= loadLocalTimestamp.changed) {
                preferenceValue.save(getPrefs(), "last_diff_local_time");
            }
        }
    }

    public static void setLastServerTimestamp(long timestamp) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putLong("LastServerTimestamp", timestamp);
        edit.apply();
    }

    public static void setDateTimeLastSynchronized(Long dateTime) {
        if (dateTime == null) {
            return;
        }
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putLong("DateTimeLastSynchroniz", dateTime.longValue());
        edit.apply();
    }

    /**
     * Joins the set with commas, so entities must not contain commas or they split differently on
     * reading. A null or empty set stores null, which SharedPreferences treats as removing the
     * key.
     */
    public static void setReloadEntities(HashSet entities) {
        String joined = null;
        if (entities != null) {
            for (String entity : (HashSet<String>) entities) {
                if (joined != null) {
                    joined = joined + "," + entity;
                } else {
                    joined = entity;
                }
            }
        }
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putString("ReloadEntities", joined);
        edit.apply();
    }

    public static void setUserSession(Session session) {
        // session must be non-null, because toJson is called on it.
        getPrefs().edit().putString("UserSession", session.toJson()).apply();
    }

    public static void setUserId(Long userId) {
        SharedPreferences.Editor edit = getPrefs().edit();
        // A null id removes the key, so getUserId then returns 0.
        if (userId == null) {
            edit.remove("UserId");
        } else {
            edit.putLong("UserId", userId.longValue());
        }
        edit.apply();
    }

    public static void setUserLogin(String login) {
        SharedPreferences.Editor edit = getPrefs().edit();
        // A null login removes the key, so getUserLogin then returns null.
        if (login == null) {
            edit.remove("UserLogin");
        } else {
            edit.putString("UserLogin", login);
        }
        edit.apply();
    }

    public static boolean isAccessTokenEmpty() {
        // An absent token defaults to "", so both a missing token and a stored empty string count
        // as empty.
        return getPrefs().getString("AccessToken", "").length() == 0;
    }
}
