/*
 * Suspending block that opens the connection settings screen for the given sync settings. It reads
 * the connection id and plugin id from those settings and builds a non-animated destination. It
 * wraps the destination in a navigator command and executes it through the current view state's
 * navigator, with an error handler.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.syncsettings

import kotlinx.coroutines.CoroutineScope

import unnamed.ConnectionSettings
import unnamed.NavigatorCommand
import unnamed.PluginSyncSettings
import unnamed.RouteErrorHandler

internal class PluginSyncSettingsViewModelOnPluginConnectionSettingsClickedClosure1x1(
    private val viewModel: PluginSyncSettingsViewModel,
    private val settings: PluginSyncSettings
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The navigator is looked up when the block runs, so it reflects the view state at that
        // moment.
        viewModel.viewState().navigator.executor.execute(
            NavigatorCommand(
                ConnectionSettings(
                    connectionId = settings.connection.id,
                    pluginId = settings.pluginId,
                    animated = false
                ),
                2
            ),
            RouteErrorHandler(19)
        )
    }
}
