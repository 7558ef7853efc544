/*
 * Saves the widget list, in its current order, as type and enabled-flag preferences through the
 * dashboard interactor, then re-emits the state with the save action hidden.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard.settings

import kotlinx.coroutines.CoroutineScope
import unnamed.DashboardWidgetPreference

internal class DashboardWidgetOrderSettingsViewModelOnBackPressedClosure(
    private val viewModel: DashboardWidgetOrderSettingsViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.dashboardInteractor.saveWidgetPreferences(
            viewModel.widgets.map { DashboardWidgetPreference(it.type, it.enabled) }
        )
        // If the state is null, the copy is skipped and null is emitted.
        viewModel.state.emit(viewModel.state.value?.copy(isSaveVisible = false))
    }
}
