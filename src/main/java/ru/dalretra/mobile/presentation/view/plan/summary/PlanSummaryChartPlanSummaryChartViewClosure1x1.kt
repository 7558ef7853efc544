/*
 * Suspending callback that copies the chart data's selected index into the shared state object
 * each time it runs.
 */
package ru.dalretra.mobile.presentation.view.plan.summary

import kotlinx.coroutines.CoroutineScope
import unnamed.ChartRadiusState
import unnamed.PlanSummaryChart

internal class PlanSummaryChartPlanSummaryChartViewClosure1x1(
    private val chart: PlanSummaryChart,
    private val selectedIndexState: ChartRadiusState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The index is read at call time, so every run picks up the chart's current data.
        selectedIndexState.value = chart.data.selectedIndex
    }
}
