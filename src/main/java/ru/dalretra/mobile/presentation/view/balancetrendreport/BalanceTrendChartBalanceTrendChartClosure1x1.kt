/*
 * Suspending callback that moves the chart's selection to its newest point by writing the last
 * index of the chart data into the shared selection state.
 */
package ru.dalretra.mobile.presentation.view.balancetrendreport

import kotlinx.coroutines.CoroutineScope
import unnamed.BalanceTrendChartModel
import unnamed.ChartRadiusState

internal class BalanceTrendChartBalanceTrendChartClosure1x1(
    private val chart: BalanceTrendChartModel,
    private val selectedIndex: ChartRadiusState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With five points this stores 4. Empty data gives lastIndex -1, so anything reading
        // selectedIndex must accept -1. The scope argument is never used.
        selectedIndex.value = chart.data.lastIndex
    }
}
