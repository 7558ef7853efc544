package ru.dalretra.mobile.data.plugin.preferences;

/**
 * A plugin setting with its key, its display text, whether it must be filled in, and its typed
 * value.
 */
public interface Preference<T> {

    String getTitle();

    String getDescribing();

    String getKey();

    boolean isObligatory();

    T getValue();

    void setValue(T value);
}
