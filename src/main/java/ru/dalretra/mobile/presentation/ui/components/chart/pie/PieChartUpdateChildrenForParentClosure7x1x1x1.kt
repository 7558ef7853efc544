/*
 * Collapses all descendants of one slice by passing its children and the chart config to
 * clearChildren; the slice's own sweep is not animated here.
 */
package ru.dalretra.mobile.presentation.ui.components.chart.pie

import kotlinx.coroutines.CoroutineScope
import unnamed.AnimatedSlice
import unnamed.PieChartConfig

/**
 * Сворачивает потомков указанного слайса.
 */
internal class PieChartUpdateChildrenForParentClosure7x1x1x1(
    private val animated: AnimatedSlice,
    private val config: PieChartConfig,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        clearChildren(animated.children, config)
    }
}
