/*
 * Runs updateChildSliceStates on the slice's children and, once coroutineScope has waited for
 * everything it started, clears that children list.
 */
package ru.dalretra.mobile.presentation.ui.components.chart.pie

import kotlinx.coroutines.coroutineScope

internal class PieChartUpdateSliceStatesClosure9x1x1(
    private val animatedSliceData: AnimatedSlice,
    private val config: PieChartConfig,
) : suspend () -> Unit {

    override suspend fun invoke() {
        coroutineScope {
            updateChildSliceStates(animatedSliceData.children, config)
        }
        animatedSliceData.children.removeAll { true }
    }
}
