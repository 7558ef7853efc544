/*
 * Launches one coroutine per slice, each animating that slice's animatable to 0f with the
 * configured spec, so all slices animate side by side; an empty list launches nothing.
 */
package ru.dalretra.mobile.presentation.ui.components.chart.pie

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PieChartUpdateSliceStatesClosure6(
    private val states: SliceList,
    private val config: PieChartConfig,
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        for (index in 0 until states.size) {
            val animatedSliceData = states[index]
            scope.launch { animatedSliceData.animatable.animateTo(0f, config.animationSpec) }
        }
    }
}
