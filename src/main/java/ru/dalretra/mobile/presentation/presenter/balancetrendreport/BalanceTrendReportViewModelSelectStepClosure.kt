/*
 * Builds the chart state for a tapped period. It finds the period among the x values and maps it
 * to a column through the view model. From the selected chart, or one rebuilt from the current
 * state, it makes a copy with that column's texts, new markers and labels, and new per-series
 * column states. The result is sent through chartFlow.
 */
package ru.dalretra.mobile.presentation.presenter.balancetrendreport

import app.dalretra.period.Period2
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.charts.ChartArea
import unnamed.ChartMarkers
import unnamed.PeriodLabelValue
import unnamed.PeriodTitles

/**
 * Selects the column whose x value equals [x]: highlights it in every series,
 * adds a selected axis label and emits the updated state.
 * Nothing is emitted when no column has this x value.
 */
internal class BalanceTrendReportViewModelSelectStepClosure(
    private val viewModel: BalanceTrendReportViewModel,
    private val x: Period2,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val state = viewModel.chartState
        val formatSettings = viewModel.formatSettings
        if (state == null) return

        val chart = state.chart
        val area = chart.area
        // binarySearch needs xValues sorted ascending; for example, x = Feb in [Jan, Feb, Mar]
        // gives 1, and a missing x gives a negative result, which becomes null.
        val index = area.xValues.binarySearch(x).takeIf { it >= 0 }

        var newState: Any? = null
        if (index != null) {
            val columns = chart.columns
            val previousIndex = area.selectedIndex
            // The search index and the previous selection go to findColumnIndex, and its result
            // indexes both chart.columns and every series' column list.
            val columnIndex = viewModel.findColumnIndex(index, previousIndex, columns)
            val column = columns[columnIndex]
            // The selected chart's current value is reused when present; otherwise a state is
            // rebuilt from the current chart state.
            val base = viewModel.selectedChart.value ?: viewModel.rebuildState(state)
            val title = PeriodTitles.format(column.period, null, formatSettings, 7)
            val baseChart = base.chart
            val baseArea = baseChart.area
            val highlights = ChartMarkers.build(area.highlights, x, area.xValues, chart.step, formatSettings)
            val labels = area.xAxisLabels.toMutableList()
            labels.add(
                ChartArea.AxisLabel(
                    columns[columnIndex].x,
                    PeriodLabelValue(columns[columnIndex].period.start),
                    ChartArea.AxisLabel.Type.SELECTED,
                ),
            )
            // Re-sorting by x places the added selected label among the existing ones.
            val sortedLabels = labels.sortedBy { it.x }.toList()
            val newArea = baseArea.copy(
                highlights = highlights,
                xAxisLabels = sortedLabels,
                selectedIndex = columnIndex,
            )
            val series = chart.series.map { item ->
                val itemColumns = item.columns.toMutableList()
                // Reset the previously selected column, then mark the new one as selected
                if (previousIndex != null) {
                    // Every series must have columns at both previousIndex and columnIndex, or
                    // this list indexing throws.
                    itemColumns[previousIndex] = itemColumns[previousIndex].copy(state = 0)
                }
                itemColumns[columnIndex] = itemColumns[columnIndex].copy(state = 3)
                item.copy(columns = itemColumns.toList())
            }
            // Only the title and the value and diff fields come from the chosen column; all other
            // fields of base are kept.
            newState = base.copy(
                title = title,
                valueText = column.valueText,
                diffText = column.diffText,
                diffColor = column.diffColor,
                diffPercentText = column.diffPercentText,
                chart = baseChart.copy(area = newArea, series = series),
            )
        }
        if (newState != null) {
            viewModel.chartFlow.tryEmit(newState)
        }
    }
}
