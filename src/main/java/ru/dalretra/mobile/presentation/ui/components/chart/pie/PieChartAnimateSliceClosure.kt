/*
 * Collapses a slice's sweep to zero with the chart's animation spec, then runs the optional
 * removal callback.
 */
package ru.dalretra.mobile.presentation.ui.components.chart.pie

import kotlinx.coroutines.CoroutineScope
import unnamed.AnimatedSlice
import unnamed.PieChartConfig

/**
 * Сворачивает слайс до нулевой ширины и сообщает об удалении.
 */
internal class PieChartAnimateSliceClosure(
    private val animated: AnimatedSlice,
    private val config: PieChartConfig,
    private val onRemoved: (suspend () -> Unit)?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        animated.sweep.animateTo(0f, config.animationSpec)
        // This runs only after animateTo returns, so the callback sees the slice at zero sweep; a
        // null callback skips it.
        onRemoved?.invoke()
    }
}
