/*
 * A suspending callback, invoked with a coroutine scope, whose only work is asking the settings
 * view model to fetch its data.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard.settings

import kotlinx.coroutines.CoroutineScope

internal class DashboardSettingsViewModelOnCreateClosure(
    private val viewModel: DashboardSettingsViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.fetchData()
    }
}
