/*
 * Runs the first data load for the period comparison widget as a suspend function taking a
 * coroutine scope.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard.periodcomparisonwidget

import kotlinx.coroutines.CoroutineScope

internal class PeriodComparisonWidgetViewModelOnCreateClosure(
    private val viewModel: PeriodComparisonWidgetViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Passes false, whereas the data-changed closure passes true to the same call.
        viewModel.fetchData(false)
    }
}
