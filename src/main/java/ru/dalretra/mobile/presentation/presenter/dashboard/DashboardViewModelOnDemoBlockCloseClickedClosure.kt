/*
 * Suspending block that asks the view model's interactor to close the demo block, without using
 * its scope.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard

import kotlinx.coroutines.CoroutineScope

internal class DashboardViewModelOnDemoBlockCloseClickedClosure(
    private val viewModel: DashboardViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.interactor.closeDemoBlock()
    }
}
