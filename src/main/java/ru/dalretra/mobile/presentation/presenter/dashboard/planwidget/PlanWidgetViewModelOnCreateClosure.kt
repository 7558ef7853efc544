/*
 * Runs the first data load for the plan widget by calling fetchData with no arguments.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard.planwidget

import kotlinx.coroutines.CoroutineScope

internal class PlanWidgetViewModelOnCreateClosure(
    private val viewModel: PlanWidgetViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.fetchData()
    }
}
