/*
 * A suspend block over a coroutine scope: each run takes one snapshot of the column chart's
 * selected index and stores it in the held state, and nothing updates it between runs.
 */
package ru.dalretra.mobile.presentation.view.incomeoutcomecomparisonreport

import kotlinx.coroutines.CoroutineScope
import unnamed.ChartRadiusState
import unnamed.IncomeOutcomeComparisonColumnChart

// Copies the column chart's selected index into the composable state.
internal class IncomeOutcomeComparisonColumnChartIncomeOutcomeComparisonColumnChartViewClosure1x1(
    private val chart: IncomeOutcomeComparisonColumnChart,
    private val selectedIndex: ChartRadiusState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Setting the value replaces the earlier selection, even when the index has not changed.
        selectedIndex.value = chart.state.selectedIndex
    }
}
