/*
 * Changes the period comparison widget's period and then reloads its data with the flag set to
 * false.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard.periodcomparisonwidget

import app.dalretra.period.Period
import kotlinx.coroutines.CoroutineScope

internal class PeriodComparisonWidgetViewModelSetPeriodClosure(
    private val viewModel: PeriodComparisonWidgetViewModel,
    private val period: Period
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The period is stored on the view model before the fetch, whereas the plan widget passes
        // its period directly to fetchData.
        viewModel.period = period
        viewModel.fetchData(false)
    }
}
