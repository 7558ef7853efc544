package ru.dalretra.mobile.data.plugin.preferences

/**
 * getEntries and getEntryValues are matched by index: each label goes with the value at the same
 * position.
 */
interface ListPreference : Preference<String> {

    val entries: List<String>

    val entryValues: List<String>
}
