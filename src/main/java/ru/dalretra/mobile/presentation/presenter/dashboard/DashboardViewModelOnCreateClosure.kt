/*
 * Suspending block that makes the view model fetch its data when run, ignoring the given scope.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard

import kotlinx.coroutines.CoroutineScope

internal class DashboardViewModelOnCreateClosure(
    private val viewModel: DashboardViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.fetchData()
    }
}
