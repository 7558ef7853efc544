/*
 * Suspend block that asks the view model to render an OnSaveSettingsViewStateUpdate built from
 * that same view model.
 */
package ru.dalretra.mobile.presentation.presenter.pendingbalancediffinfo

import kotlinx.coroutines.CoroutineScope

internal class PendingBalanceDiffInfoViewModelOnSaveSettingsClosure(
    private val viewModel: PendingBalanceDiffInfoViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.render(OnSaveSettingsViewStateUpdate(viewModel, 1))
    }
}
