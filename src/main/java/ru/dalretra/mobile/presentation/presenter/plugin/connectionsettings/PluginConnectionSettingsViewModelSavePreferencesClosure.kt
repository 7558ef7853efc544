/*
 * Saves a plugin connection's preferences through the view model's interactor, then sets the
 * presenter's status to saved and navigates to the result destination with the presenter's onSaved
 * callback. Runs as a suspend function object that takes the coroutine scope it executes in.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.connectionsettings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import ru.dalretra.mobile.presentation.view.plugin.connectionsettings.PluginConnectionResult
import unnamed.Destination
import unnamed.Preference
import unnamed.ResultAction

internal class PluginConnectionSettingsViewModelSavePreferencesClosure(
    private val viewModel: PluginConnectionSettingsViewModel,
    private val pluginId: String,
    private val connectionId: String,
    private val preferences: List<Preference>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.connectionSettingsInteractor.savePreferences(pluginId, connectionId, preferences)
        // Throws a cancellation exception if the scope was cancelled during the save, so a
        // cancelled coroutine never updates the status or navigates.
        scope.ensureActive()
        val presenter = viewModel.presenter()
        presenter.updateStatus(PluginConnectionResult.Status.SAVED)
        presenter.navigator.router.navigateTo(Destination.RESULT, ResultAction(4, presenter.onSaved))
    }
}
