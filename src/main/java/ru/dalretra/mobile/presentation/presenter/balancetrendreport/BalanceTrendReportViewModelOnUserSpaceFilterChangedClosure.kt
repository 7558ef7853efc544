/*
 * A suspend function object that applies a new user space filter. When the filter holder accepts
 * it, the object logs the filter's preset to analytics, reloads the selected spaces, and then
 * updates the filters and the chart, in that order.
 */
package ru.dalretra.mobile.presentation.presenter.balancetrendreport

import kotlinx.coroutines.CoroutineScope
import unnamed.ModelLookup
import unnamed.UserSpaceFilter
import unnamed.analyticsName

internal class BalanceTrendReportViewModelOnUserSpaceFilterChangedClosure(
    private val viewModel: BalanceTrendReportViewModel,
    private val newFilter: UserSpaceFilter,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Nothing to do when the filter holder rejects the new filter
        val filters = viewModel.userSpaceFilterHolder.update(newFilter) ?: return
        viewModel.analytics.let {
            ModelLookup.reportEvent(
                parameterName = "filter",
                value = analyticsName(newFilter.preset),
                tracker = it,
                event = "analytics_balance.f_preset",
            )
        }
        // The selected spaces are replaced with a fresh load, made after the holder has taken the
        // new filter.
        viewModel.selectedSpaces = viewModel.loadSpaces()

        // Filters are updated before the chart, so updateChart runs with the new spaces and
        // filters already in place.
        viewModel.updateFilters()
        viewModel.updateChart()
    }
}
