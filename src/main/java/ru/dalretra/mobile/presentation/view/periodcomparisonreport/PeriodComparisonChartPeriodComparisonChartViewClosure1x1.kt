/*
 * A suspend block that copies the chart model's selectedX into the shared selectedX state; it does
 * not use the scope it receives.
 */
package ru.dalretra.mobile.presentation.view.periodcomparisonreport

import kotlinx.coroutines.CoroutineScope
import unnamed.ChartData
import unnamed.ChartRadiusState

internal class PeriodComparisonChartPeriodComparisonChartViewClosure1x1(
    private val chart: ChartData,
    private val selectedX: ChartRadiusState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        selectedX.value = chart.model.selectedX
    }
}
