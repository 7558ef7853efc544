/*
 * Feeds the bar chart widget by reading each bar's label, value and negative flag from the view
 * model's current state on every call, so the chart shows whatever state is current when it asks;
 * load does nothing.
 */
package ru.dalretra.android.presentation.view.tagreport

import ru.dalretra.android.widget.BarChart

class BarChartDataAdapter internal constructor(private val fragment: TagReportFragment) : BarChart.DataSource {
    override fun load() {
        // no action
    }

    override fun getLabel(index: Int): String {
        val state = fragment.viewModel.getState().value
        return state.getBarChartItem(index).label
    }

    override fun getValue2(index: Int): Float {
        val state = fragment.viewModel.getState().value
        return state.getBarChartItem(index).value.toFloat()
    }

    override fun isNegative(index: Int): Boolean {
        val state = fragment.viewModel.getState().value
        return state.getBarChartItem(index).isNegative
    }
}
