/*
 * Starts watching the plan summary for changes through the updates object of the view model's
 * planSummaryInteractor.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard.planwidget

import kotlinx.coroutines.CoroutineScope

internal class PlanWidgetViewModelOnStartClosure(
    private val viewModel: PlanWidgetViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.planSummaryInteractor.updates.observeChanges()
    }
}
