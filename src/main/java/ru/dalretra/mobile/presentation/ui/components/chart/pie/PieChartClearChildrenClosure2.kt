/*
 * Collapses every slice in a list to zero sweep, launching one animation per slice in the given
 * scope so that siblings run in parallel. Non-empty child lists go to clearChildren.
 */
package ru.dalretra.mobile.presentation.ui.components.chart.pie

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.PieChartConfig
import unnamed.SliceList

/**
 * Сворачивает все дочерние слайсы, рекурсивно проходя по их потомкам.
 */
internal class PieChartClearChildrenClosure2(
    private val children: SliceList,
    private val config: PieChartConfig,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val items = children
        val size = items.size
        for (index in 0 until size) {
            val child = items[index]
            // launch does not wait, so invoke returns before these animations finish.
            scope.launch {
                child.sweep.animateTo(0f, config.animationSpec)
            }
            // Empty child lists are skipped, so clearChildren runs only for slices with
            // descendants.
            if (child.children.isNotEmpty()) {
                clearChildren(child.children, config)
            }
        }
    }
}
