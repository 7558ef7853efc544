/*
 * Coroutine body that builds a work object through the manager from the plugin id, connection id
 * and preferences, turns its data into JSON text and hands that to savePreferences under a fixed
 * file name.
 */
package ru.dalretra.android.infrastructure.plugin

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.android.DalreTra
import unnamed.JsonHelper
import unnamed.PluginPreference

internal class PluginManagerImplSavePreferencesClosure(
    private val manager: PluginManagerImpl,
    private val pluginId: String,
    private val connectionId: String,
    private val preferences: List<PluginPreference>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val work = manager.createWork(pluginId, connectionId, preferences)
        var preferencesJson: String? = null
        val pluginData = JsonHelper.toJsonObject(work.data, false)
        // A null result or one with no entries leaves preferencesJson null, so savePreferences
        // receives null instead of text.
        if (pluginData != null && pluginData.length() > 0) {
            preferencesJson = pluginData.toString()
        }
        work.savePreferences(DalreTra.getContext(), preferencesJson, "preferences.json")
    }
}
