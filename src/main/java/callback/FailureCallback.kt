package callback

import ru.dalretra.mobile.data.plugin.PluginConnectionSummary
import ru.dalretra.mobile.domain.interactor.plugin.connectionsettings.PluginConnectionSettings
import ru.dalretra.mobile.domain.plugin.RecordSource

/**
 * The host of the bank connection screens (PluginConnectionActivity): the settings, sync settings
 * and success screens hand their outcome and navigation to it.
 */
interface FailureCallback {
    fun openConnectionSettings(pluginId: String, connectionUid: String)

    fun showPluginList()

    fun onConnectionSucceeded(connectedPlugin: PluginConnectionSummary)

    fun onConnectionFailed(settings: PluginConnectionSettings, recordSource: RecordSource?)
}
