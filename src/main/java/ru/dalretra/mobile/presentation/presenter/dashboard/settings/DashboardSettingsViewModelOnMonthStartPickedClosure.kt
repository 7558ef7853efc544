/*
 * A suspending callback that saves the view model's current month start through its settings
 * interactor, then emits a freshly built view state on its events, in that order.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard.settings

import kotlinx.coroutines.CoroutineScope

internal class DashboardSettingsViewModelOnMonthStartPickedClosure(
    private val viewModel: DashboardSettingsViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.settingsInteractor.saveMonthStart(viewModel.monthStart)
        viewModel.events.tryEmit(viewModel.createViewState())
    }
}
