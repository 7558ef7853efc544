/*
 * Animates a slice's start angle to targetStart using the chart's animation spec.
 */
package ru.dalretra.mobile.presentation.ui.components.chart.pie

import kotlinx.coroutines.CoroutineScope
import unnamed.AnimatedSlice
import unnamed.PieChartConfig

/**
 * Анимирует начальный угол слайса.
 */
internal class PieChartAnimateSliceStartJobClosure(
    private val animated: AnimatedSlice,
    private val targetStart: Float,
    private val config: PieChartConfig,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // This suspends until the angle reaches targetStart or the coroutine is cancelled.
        animated.start.animateTo(targetStart, config.animationSpec)
    }
}
