package ru.dalretra.mobile.domain.interactor.plugin.connectionsettings

import ru.dalretra.mobile.data.plugin.PluginConnectionSummary
import ru.dalretra.mobile.data.plugin.preferences.Preference
import ru.dalretra.mobile.domain.plugin.RecordSource

/**
 * Connection settings of a plugin: checked, loaded, bound to a log and saved.
 */
interface ConnectionSettingsInteractor {
    fun bindConnectionSettings(settings: PluginConnectionSettings, log: RecordSource)

    suspend fun checkConnection(pluginId: String, connectionId: String?): PluginConnectionSettings

    fun createConnectionPreference(preferences: List<Preference<*>>): Preference<*>?

    suspend fun loadConnectionSettings(settings: PluginConnectionSettings): PluginConnectionSummary

    suspend fun saveConnectionSettings(settings: PluginConnectionSettings)
}
