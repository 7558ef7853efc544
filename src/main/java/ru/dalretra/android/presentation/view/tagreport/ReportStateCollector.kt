/*
 * Applies each emitted report view state to the fragment. It first refreshes the period title,
 * then carries out the one pending chart action: reload or scroll to a pie or bubble chart page,
 * reload the bar chart, or refresh the list. It keeps no state of its own and reaches every view
 * through the fragment.
 */
package ru.dalretra.android.presentation.view.tagreport

import kotlinx.coroutines.flow.FlowCollector
import ru.dalretra.mobile.presentation.presenter.report.ReportViewState

internal class ReportStateCollector(
    private val fragment: TagReportFragment,
) : FlowCollector<ReportViewState> {
    override suspend fun emit(value: ReportViewState) {
        applyState(value)
    }

    private fun applyState(state: ReportViewState) {
        // The title comes from the view model's current state, not from the emitted value, so it
        // shows the newest title even if this emission is older.
        fragment.periodLabel?.text = fragment.viewModel.getState().value.title

        // Null chart entries and a null bar chart are skipped by the safe calls, and any other
        // action, or none, leaves the views as they are.
        when (val action = state.pendingAction) {
            is ReportViewState.ChartAction.ReloadPieChart ->
                fragment
                    .pieCharts[action.index]
                    ?.onToggled(action.animated)

            is ReportViewState.ChartAction.ReloadBarChart ->
                fragment
                    .barChart
                    ?.refreshData(false)

            is ReportViewState.ChartAction.ReloadBubbleChart ->
                fragment
                    .bubbleCharts[action.index]
                    ?.onToggled(action.animated)

            is ReportViewState.ChartAction.ScrollToPieChart ->
                fragment.piePager.setCurrentPage(action.index, action.animated)

            is ReportViewState.ChartAction.ScrollToBubbleChart ->
                fragment.bubblePager.setCurrentPage(action.index, action.animated)

            is ReportViewState.ChartAction.ChartReset ->
                fragment.mListViewAdapter.notifyDataSetChanged()

            else ->
                Unit
        }
    }
}
