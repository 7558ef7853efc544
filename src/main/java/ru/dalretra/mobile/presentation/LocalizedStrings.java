/*
 * Looks up localized text by key as arrays, quantity-dependent strings, or strings filled with
 * format arguments.
 */
package ru.dalretra.mobile.presentation;

public interface LocalizedStrings {
    String[] getStringArray(String key);

    String getQuantityString(String key, int i, Object... format);

    String getString(String key, Object... format);
}
