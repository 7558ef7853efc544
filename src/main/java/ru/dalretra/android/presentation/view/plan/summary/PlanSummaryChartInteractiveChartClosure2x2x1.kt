/*
 * Handles a tap on the chart: maps the tap's x into an x-axis index, selects it and reports that
 * day's date at once.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.Job
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryChart
import ru.dalretra.mobile.platform.PlatformDate as Date

internal class PlanSummaryChartInteractiveChartClosure2x2x1(
    private val isRtl: Boolean,
    private val chart: PlanSummaryChart,
    private val onDaySelected: (Date) -> Unit,
    private val xStep: State<Float>,
    private val width: MutableState<Float>,
    private val selectedX: MutableState<Int?>,
    private val debouncingJob: MutableState<Job?>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        val x = notchIndexAt(
            x = offset.x,
            xStep = xStep.value,
            xShift = if (isRtl) width.value else 0f
        )
        // Runs only for a new, in-range index; a repeated tap or an index of -1 or xAxis.size
        // changes nothing.
        if (x != selectedX.value && x >= 0 && x < chart.xAxis.size) {
            selectedX.value = x
            // Cancels a pending drag report so it cannot follow this one.
            debouncingJob.value?.cancel()
            onDaySelected(chart.xAxis[x])
        }
    }
}
