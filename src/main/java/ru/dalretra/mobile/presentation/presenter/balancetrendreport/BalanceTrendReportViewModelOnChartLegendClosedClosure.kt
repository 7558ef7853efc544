/*
 * Hides the chart legend through the interactor. If a legend is cached, it then rebuilds it and
 * emits it on legendFlow with the non-suspending tryEmit.
 */
package ru.dalretra.mobile.presentation.presenter.balancetrendreport

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.balancetrendreport.BalanceTrendReportInteractor

internal class BalanceTrendReportViewModelOnChartLegendClosedClosure(
	private val viewModel: BalanceTrendReportViewModel,
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		(viewModel.interactor as BalanceTrendReportInteractor).hideChartLegend()
		viewModel.chartLegend?.let { viewModel.legendFlow.tryEmit(viewModel.buildLegend(it)) }
	}
}
