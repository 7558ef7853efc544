/*
 * A suspend function object whose only step asks the view model to update the chart; the coroutine
 * scope is ignored.
 */
package ru.dalretra.mobile.presentation.presenter.balancetrendreport

import kotlinx.coroutines.CoroutineScope

internal class BalanceTrendReportViewModelOnPeriodPresetSelectedClosure3(
    private val viewModel: BalanceTrendReportViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.updateChart()
    }
}
