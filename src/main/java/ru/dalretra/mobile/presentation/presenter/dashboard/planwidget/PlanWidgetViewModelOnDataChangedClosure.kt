package ru.dalretra.mobile.presentation.presenter.dashboard.planwidget

import kotlinx.coroutines.CoroutineScope

internal class PlanWidgetViewModelOnDataChangedClosure(
    private val viewModel: PlanWidgetViewModel
) : suspend (CoroutineScope) -> Unit {

    /**
     * Reloads after a data change; the view model keeps the period it already has.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Period keeps its default, only the data-changed flag is passed
        viewModel.fetchData(isDataChanged = true)
    }
}
