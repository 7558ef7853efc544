/*
 * Handles drag movement on the chart: each pointer change is mapped to an x-axis index and the
 * selection updates at once. The date is reported through a delayed coroutine, and the next new
 * index cancels it, so only the index where the drag rests gets reported.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryChart
import ru.dalretra.mobile.platform.PlatformDate as Date

internal class PlanSummaryChartInteractiveChartClosure2x3x1(
    private val isRtl: Boolean,
    private val chart: PlanSummaryChart,
    private val scope: CoroutineScope,
    private val xStep: State<Float>,
    private val width: MutableState<Float>,
    private val selectedX: MutableState<Int?>,
    private val debouncingJob: MutableState<Job?>,
    private val onDaySelected: (Date) -> Unit,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, offset: Offset) {
        val x = notchIndexAt(
            x = change.position.x,
            xStep = xStep.value,
            xShift = if (isRtl) width.value else 0f
        )
        // Moves that stay within the same notch start nothing new.
        if (x != selectedX.value && x >= 0 && x < chart.xAxis.size) {
            selectedX.value = x
            // Cancelling before replacing means a quick drag across several days reports only the
            // last one, once the pointer stays there for 100 ms.
            debouncingJob.value?.cancel()
            debouncingJob.value = scope.async {
                // report the selected day only after the drag has paused briefly
                delay(100)
                onDaySelected(chart.xAxis[x])
            }
        }
    }
}
