/*
 * Binds one period at construction; when invoked, it writes that period into the view model, then
 * requests a non-forced fetch.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard.incomeoutcomecomparisonwidget

import app.dalretra.period.Period
import kotlinx.coroutines.CoroutineScope

internal class IncomeOutcomeComparisonWidgetViewModelSetPeriodClosure(
    private val viewModel: IncomeOutcomeComparisonWidgetViewModel,
    private val period: Period,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Assigned before the fetch, so any read of viewModel.period during fetchData sees the new
        // period.
        viewModel.period = period
        viewModel.fetchData(forced = false)
    }
}
