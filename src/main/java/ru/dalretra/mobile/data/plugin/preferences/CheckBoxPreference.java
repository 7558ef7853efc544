package ru.dalretra.mobile.data.plugin.preferences;

/**
 * Plugin setting that holds a Boolean.
 */
public interface CheckBoxPreference extends Preference<Boolean> {
}
