/*
 * Stops watching the plan summary for changes on the same updates object that the start closure
 * uses.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard.planwidget

import kotlinx.coroutines.CoroutineScope

internal class PlanWidgetViewModelOnStopClosure(
    private val viewModel: PlanWidgetViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.planSummaryInteractor.updates.stopObservingChanges()
    }
}
