/*
 * Suspending block that loads the settings for one connection id and reports the outcome to the
 * view model as an action. A successful load dispatches a loaded action carrying the settings. Any
 * thrown error dispatches a failed action carrying the id instead.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.syncsettings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

import unnamed.ConnectionLoadFailedAction
import unnamed.ConnectionLoadedAction

internal class PluginSyncSettingsViewModelOnCreateClosure2(
    private val viewModel: PluginSyncSettingsViewModel,
    private val connectionId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A failure while dispatching the loaded settings is reported as a failed load too
        try {
            val settings = viewModel.interactor.loadSettings(connectionId)
            // This throws if the scope was cancelled during the load, so a cancelled coroutine
            // dispatches nothing.
            scope.ensureActive()
            viewModel.dispatch(ConnectionLoadedAction(settings, viewModel, 2))
        } catch (error: Throwable) {
            // Cancellation thrown by the load is caught here too, and this check rethrows it, so
            // cancellation is not reported as a failed load.
            scope.ensureActive()
            viewModel.dispatch(ConnectionLoadFailedAction(connectionId, 27))
        }
    }
}
