package ru.dalretra.mobile.data.plugin.preferences

/**
 * Plugin setting that holds a Boolean.
 */
interface CheckBoxPreference : Preference<Boolean> {
}
