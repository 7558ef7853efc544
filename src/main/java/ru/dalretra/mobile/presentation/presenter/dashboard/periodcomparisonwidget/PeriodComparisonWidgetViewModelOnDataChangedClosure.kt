/*
 * Reloads the period comparison widget's data by calling fetchData with true, the same call the
 * create closure makes with false.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard.periodcomparisonwidget

import kotlinx.coroutines.CoroutineScope

internal class PeriodComparisonWidgetViewModelOnDataChangedClosure(
    private val viewModel: PeriodComparisonWidgetViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.fetchData(true)
    }
}
