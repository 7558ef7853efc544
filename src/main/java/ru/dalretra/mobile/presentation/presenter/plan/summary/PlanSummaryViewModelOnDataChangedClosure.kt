package ru.dalretra.mobile.presentation.presenter.plan.summary

import kotlinx.coroutines.CoroutineScope

// Reloads the default period if it changed, then refreshes the summary data.
internal class PlanSummaryViewModelOnDataChangedClosure(
    private val periodChanged: Boolean,
    private val viewModel: PlanSummaryViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The default period is set before the fetch, so the refreshed data is loaded for the new
        // period rather than the old one.
        if (periodChanged) viewModel.defaultPeriod = viewModel.interactor.loadSummaryData()
        viewModel.fetchData(shouldSkipInitialState = true)
    }
}
