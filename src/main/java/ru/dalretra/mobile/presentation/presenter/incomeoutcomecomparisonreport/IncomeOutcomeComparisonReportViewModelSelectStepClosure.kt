/*
 * Reacts to picking a period on the income/outcome comparison report. It finds that period's index
 * on the comparison chart and, when the period is there, rebuilds the shown content: both charts
 * mark that index, the comparison items hold the income and outcome values at it, and a key is
 * built from the trend point, the labels and the delta. Without report state, or when the period
 * is not on the chart, nothing is emitted.
 */
package ru.dalretra.mobile.presentation.presenter.incomeoutcomecomparisonreport

import app.dalretra.period.Period
import kotlinx.coroutines.CoroutineScope
import unnamed.ComparisonBlock
import unnamed.ComparisonItem
import unnamed.ComparisonKey
import unnamed.ComparisonOrder
import unnamed.TrendBlock
import unnamed.selectRange

internal class IncomeOutcomeComparisonReportViewModelSelectStepClosure(
	private val viewModel: IncomeOutcomeComparisonReportViewModel,
	private val x: Period
) : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(scope: CoroutineScope) {
		val state = viewModel.reportState ?: return
		val filter = viewModel.filter
		val comparison = state.comparison
		val trend = state.trend
		val chart = comparison.chart
		// Position of the selected period on the chart, null when the chart doesn't contain it
		val index = chart.periods.binarySearch { it.compareTo(x) }.takeIf { it >= 0 }

		val selectedContent = if (index != null) {
			val series = comparison.series
			// Fails early when there are no series at all
			series.first().values
			// The same index reads trend points, series values and deltas, so each of these lists
			// must line up with chart.periods or indexing throws.
			val trendPoint = trend.lines.first().points[index]
			// first with a predicate throws if there is no income series, or no outcome series.
			val income = series.first { it.isIncome }.values[index]
			val outcome = series.first { !it.isIncome }.values[index]
			val delta = trend.deltas[index]
			// Builds content from the state when nothing has been emitted yet.
			val current = viewModel.content.value?.content ?: viewModel.buildContent(state)
			val currentTrend = current.trend
			val currentTrendChart = currentTrend.chart
			val trendPeriod = viewModel.trendCurrentPeriodFilter.second
			val key = ComparisonKey(
				trendPoint.interval.start.toKey(),
				income.label,
				outcome.label,
				trendPoint.label,
				delta.label
			)
			val currentComparison = current.comparison
			val comparisonChart = currentComparison.chart.copy(
				range = selectRange(chart.range, x, currentTrendChart.periods, trendPeriod, filter),
				selectedIndex = index
			)
			val items = listOf(
				ComparisonItem(index, income.value, income.style, income.label, isIncome = true),
				ComparisonItem(index, outcome.value, outcome.style, outcome.label, isIncome = false)
			).sortedWith(ComparisonOrder(1))
			val comparisonBlock = ComparisonBlock(comparisonChart, items, currentComparison.series)
			val trendChart = currentTrendChart.copy(
				range = selectRange(trend.chart.range, x, currentTrendChart.periods, trendPeriod, filter),
				selectedIndex = index
			)
			current.copy(
				comparison = comparisonBlock,
				trend = TrendBlock(trendChart, currentTrend.lines, currentTrend.deltas),
				key = key
			)
		} else {
			null
		}

		if (selectedContent != null) {
			val value = viewModel.content.value
			viewModel.mutableContent.tryEmit(value?.copy(content = selectedContent))
		}
	}

}
