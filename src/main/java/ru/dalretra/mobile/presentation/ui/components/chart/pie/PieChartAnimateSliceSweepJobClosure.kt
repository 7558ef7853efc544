/*
 * Animates a slice's angular width to targetSweep using the chart's animation spec.
 */
package ru.dalretra.mobile.presentation.ui.components.chart.pie

import kotlinx.coroutines.CoroutineScope
import unnamed.AnimatedSlice
import unnamed.PieChartConfig

/**
 * Анимирует угловую ширину слайса.
 */
internal class PieChartAnimateSliceSweepJobClosure(
    private val animated: AnimatedSlice,
    private val targetSweep: Float,
    private val config: PieChartConfig,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // This suspends until the sweep reaches targetSweep or the coroutine is cancelled.
        animated.sweep.animateTo(targetSweep, config.animationSpec)
    }
}
