/*
 * Saves connection settings as a suspend lambda by handing the preferences to
 * PluginBridge.applyBatch under the plugin id and this id.
 */
package ru.dalretra.mobile.domain.interactor.plugin.connectionsettings

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.plugin.preferences.Preference
import ru.dalretra.mobile.domain.plugin.PluginBridge

internal class PluginConnectionSettingsInteractorSaveSettingsClosure2(
    private val settings: PluginConnectionSettings,
    private val defaultPreferences: List<Preference<*>>?,
    private val pluginManager: PluginBridge,
    private val id: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // This puts back the default start-date preference when it is missing, for example after
        // the fetch step dropped it for an existing connection.
        val item = insertStartDatePreference(settings.preferences, defaultPreferences)
        pluginManager.applyBatch(settings.plugin.id, id, item)
    }
}
