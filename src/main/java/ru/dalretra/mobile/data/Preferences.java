/*
 * Key-value settings store: get returns a caller-typed value, set takes any Object.
 */
package ru.dalretra.mobile.data;

public interface Preferences {
    void apply();

    <T> T get(String key);

    void set(String key, Object value);
}
