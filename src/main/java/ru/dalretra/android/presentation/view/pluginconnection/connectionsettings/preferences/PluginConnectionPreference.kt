/*
 * Pairs a preference with a validity flag, which markInvalid can change, and a saved flag.
 */
package ru.dalretra.android.presentation.view.pluginconnection.connectionsettings.preferences

import ru.dalretra.mobile.data.plugin.preferences.Preference

data class PluginConnectionPreference(
    val preference: Preference<*>,
    var valid: Boolean,
    val isSaved: Boolean
)
