/*
 * Holds one typed preference value with the time it last changed, stored under the key and under
 * the key plus "Changed". loadFrom reads both and saveTo writes both. valueClass picks the typed
 * getter or setter, and only Long, Integer, Boolean and String are handled.
 */
package ru.dalretra.android.support;

import android.content.SharedPreferences;

public class PreferenceValue<T> {
    public T value;
    public long changed;
    public final Class valueClass;

    public PreferenceValue(Class valueClass) {
        this.valueClass = valueClass;
    }

    public void loadFrom(SharedPreferences preferences, String key, Object defaultValue) {
        try {
            if (valueClass == Long.class)
                value = (T) (Long) preferences.getLong(key, (Long)defaultValue);
            else if (valueClass == Integer.class)
                value = (T) (Integer) preferences.getInt(key, (Integer)defaultValue);
            else if (valueClass == Boolean.class)
                value = (T) (Boolean) preferences.getBoolean(key, (Boolean)defaultValue);
            else if (valueClass == String.class)
                value = (T) preferences.getString(key, (String)defaultValue);
            changed = preferences.getLong(key + "Changed", 0);
        } catch (Exception e) {
            // A stored value of another type, or a default that does not fit the cast, ends up
            // here: the default is used and the change time is zeroed.
            value = (T) defaultValue;
            changed = 0;
        }
    }

    public void saveTo(SharedPreferences.Editor editor, String key) {
        // A zero time, as after a failed load, is stamped with the current time before writing.
        if (changed == 0)
            changed = DateHelper.nowMillis();
        if (valueClass == Long.class)
            editor.putLong(key, (Long)value);
        else if (valueClass == Integer.class)
            editor.putInt(key, (Integer)value);
        else if (valueClass == Boolean.class)
            editor.putBoolean(key, (Boolean)value);
        else if (valueClass == String.class)
            editor.putString(key, (String)value);
        editor.putLong(key + "Changed", changed);
    }

    public void save(SharedPreferences preferences, String key) {
        SharedPreferences.Editor editor = preferences.edit();
        saveTo(editor, key);
        editor.apply();
    }
}
