/*
 * Draws the DayPeriod for headers[1] of the state inside an animated-visibility block and turns
 * its next and previous clicks into day-selection events. Each step moves one entry along that
 * chart's x axis. When nothing is selected or the step leaves the axis, it falls back to the first
 * entry of headers[2] or the last entry of headers[0]. The state therefore needs at least three
 * headers, with non-empty axes on the fallback charts.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewState

internal class PlanSummaryScreenPlanSummaryScreenClosure1x4x1x1x4(
    private val state: PlanSummaryViewState,
    private val isDaySelectedDelegate: State<Boolean>,
    private val onNavigationEvent: (PlanSummaryEvent) -> Unit,
) : @Composable (AnimatedVisibilityScope) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        DayPeriod(
            header = state.headers[1],
            isDaySelected = isDaySelectedDelegate.value,
            isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl,
            onNextClick = {
                val chart = state.headers[1].chart
                val index = chart.selectedX
                if (index != null && index + 1 in chart.xAxis.indices) {
                    // With selectedX 2 on a five-entry axis, index 3 is in range, so xAxis[3] is
                    // sent.
                    onNavigationEvent(PlanSummaryEvent.OnDaySelected(chart.xAxis[index + 1]))
                } else {
                    // Past the chart's end, continue on the following period's chart
                    onNavigationEvent(PlanSummaryEvent.OnDaySelected(state.headers[2].chart.xAxis.first()))
                }
            },
            onPreviousClick = {
                val chart = state.headers[1].chart
                val index = chart.selectedX
                if (index != null && index - 1 in chart.xAxis.indices) {
                    // A selectedX of 0 gives -1, which is outside the indices, so the else branch
                    // runs.
                    onNavigationEvent(PlanSummaryEvent.OnDaySelected(chart.xAxis[index - 1]))
                } else {
                    // Before the chart's start, continue on the preceding period's chart
                    onNavigationEvent(PlanSummaryEvent.OnDaySelected(state.headers[0].chart.xAxis.last()))
                }
            },
        )
    }
}
