/*
 * A suspend function object that reloads the view model's filters and then updates the chart, so
 * the chart reflects the reloaded filters.
 */
package ru.dalretra.mobile.presentation.presenter.balancetrendreport

import kotlinx.coroutines.CoroutineScope

internal class BalanceTrendReportViewModelOnDataChangedClosure(
    private val viewModel: BalanceTrendReportViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.reloadFilters()
        viewModel.updateChart()
    }
}
