/*
 * Each call to this suspend block reads the chart's current selected index once and writes it into
 * the held state, so later chart changes reach that state only when it runs again.
 */
package ru.dalretra.mobile.presentation.view.incomeoutcomecomparisonreport

import kotlinx.coroutines.CoroutineScope
import unnamed.ChartRadiusState
import unnamed.IncomeOutcomeComparisonChart

// Copies the chart's selected index into the composable state.
internal class IncomeOutcomeComparisonChartIncomeOutcomeComparisonChartViewClosure1x1(
    private val chart: IncomeOutcomeComparisonChart,
    private val selectedIndex: ChartRadiusState
) : suspend (CoroutineScope) -> Unit {
    /**
     * The coroutine scope argument is not read here.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        selectedIndex.value = chart.state.selectedIndex
    }
}
