/*
 * Suspending block run after deletion is confirmed in the dialog. It deletes the dialog's
 * connection through the interactor, marks the hosting activity's result, then calls the view
 * state's deleted callback.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.syncsettings

import kotlinx.coroutines.CoroutineScope

import ru.dalretra.android.presentation.view.plugin.PluginConnectionActivity

import unnamed.ActivityHolder
import unnamed.DeleteSyncDialogState

internal class PluginSyncSettingsViewModelOnDeleteSyncDialogConfirmedClosure1x1(
    private val viewModel: PluginSyncSettingsViewModel,
    private val state: DeleteSyncDialogState
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The deletion comes first, so if it throws, neither the activity result nor the callback
        // runs.
        viewModel.interactor.deleteConnection(state.connection.id)
        // The holder cast is unchecked and throws on a mismatch, while the activity cast is safe,
        // so other activity types get no result.
        viewModel.viewState().apply {
            ((activityHolder as ActivityHolder).activity as? PluginConnectionActivity)?.setResult(10)
            onDeleted()
        }
    }
}
