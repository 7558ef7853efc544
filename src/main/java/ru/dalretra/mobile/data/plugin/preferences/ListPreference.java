package ru.dalretra.mobile.data.plugin.preferences;

import java.util.List;

/**
 * getEntries and getEntryValues are matched by index: each label goes with the value at the same
 * position.
 */
public interface ListPreference extends Preference<String> {

    List<String> getEntries();

    List<String> getEntryValues();
}
