/*
 * Suspending block that asks the view model's interactor to close the new-build block, ignoring
 * the coroutine scope it receives.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard

import kotlinx.coroutines.CoroutineScope

internal class DashboardViewModelOnNewBuildBlockCloseClickedClosure(
    private val viewModel: DashboardViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.interactor.closeNewBuildBlock()
    }
}
