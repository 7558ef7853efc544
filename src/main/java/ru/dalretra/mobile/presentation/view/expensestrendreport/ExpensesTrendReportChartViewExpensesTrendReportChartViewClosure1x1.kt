/*
 * Suspend block that copies the chart's chartData.selectedIndex into the given ChartRadiusState
 * holder, so the holder shows the selection as it stands when the block runs.
 */
package ru.dalretra.mobile.presentation.view.expensestrendreport

import kotlinx.coroutines.CoroutineScope
import unnamed.ChartRadiusState
import unnamed.ExpensesTrendChartState

internal class ExpensesTrendReportChartViewExpensesTrendReportChartViewClosure1x1(
    private val chart: ExpensesTrendChartState,
    private val selectedIndexDelegate: ChartRadiusState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        selectedIndexDelegate.value = chart.chartData.selectedIndex
    }
}
