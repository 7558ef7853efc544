/*
 * Wraps the view model's first load, a non-forced fetchData call, as a suspend callable; the scope
 * argument goes unused.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard.incomeoutcomecomparisonwidget

import kotlinx.coroutines.CoroutineScope

internal class IncomeOutcomeComparisonWidgetViewModelOnCreateClosure(
    private val viewModel: IncomeOutcomeComparisonWidgetViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.fetchData(forced = false)
    }
}
