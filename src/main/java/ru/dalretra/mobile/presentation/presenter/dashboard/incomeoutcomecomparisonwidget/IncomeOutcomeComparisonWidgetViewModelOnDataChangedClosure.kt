/*
 * Asks the view model to fetch with forced set to true, unlike the create and period callables,
 * which pass false.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard.incomeoutcomecomparisonwidget

import kotlinx.coroutines.CoroutineScope

internal class IncomeOutcomeComparisonWidgetViewModelOnDataChangedClosure(
    private val viewModel: IncomeOutcomeComparisonWidgetViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.fetchData(forced = true)
    }
}
