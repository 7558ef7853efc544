/*
 * Loads the saved settings for one plugin and connection, then posts either a ConnectionLoaded
 * action or the thrown error as a payload action.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.connectionsettings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import unnamed.ConnectionLoaded
import unnamed.PayloadAction

internal class PluginConnectionSettingsViewModelOnCreateClosure2(
    private val viewModel: PluginConnectionSettingsViewModel,
    private val pluginId: String,
    private val connectionId: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val loaded = viewModel.connectionSettingsInteractor.loadSettings(pluginId, connectionId)
            // Checked after loading and also in the catch, so nothing is posted once the scope is
            // cancelled; a cancellation caught below is thrown again rather than posted as an
            // error.
            scope.ensureActive()
            viewModel.post(ConnectionLoaded(viewModel, loaded))
        } catch (e: Throwable) {
            scope.ensureActive()
            viewModel.post(PayloadAction(e, 28))
        }
    }
}
