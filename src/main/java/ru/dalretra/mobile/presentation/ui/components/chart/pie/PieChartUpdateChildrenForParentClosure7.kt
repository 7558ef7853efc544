/*
 * Walks the direct children of one slice. Each child is animated through animateChildSlice, and
 * the block given to that call updates the child's own children and then clears them. A child that
 * has target angles and selectable items also gets its next ring updated by
 * updateChildrenForParent in a new coroutine.
 */
package ru.dalretra.mobile.presentation.ui.components.chart.pie

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal class PieChartUpdateChildrenForParentClosure7(
    private val parentSlice: AnimatedSlice,
    private val targetAngles: Map<Any, Pair<Float, Float>>,
    private val config: PieChartConfig,
    private val depth: Int,
    private val chartRadius: Float,
    private val childRingRadius: Float,
    private val ringSpacingDp: Float,
    private val childrenTotalValue: Float?,
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val children = parentSlice.children
        for (index in 0 until children.size) {
            val childSlice = children[index]
            animateChildSlice(
                scope = scope,
                animatedSlice = childSlice,
                targetAngles = targetAngles,
                selectableItem = childSlice.selectable,
                config = config,
                depth = depth,
            ) {
                // Обновляем дочерние элементы дочернего сегмента и очищаем их список
                coroutineScope(PieChartUpdateChildrenForParentClosure7x1x1x1(childSlice, config))
                // Empties the child's list only after coroutineScope has returned, because
                // coroutineScope waits for every coroutine started inside it.
                childSlice.children.removeAll { true }
            }
            // Рекурсивно обновляем внутренние дочерние, если для сегмента есть целевые углы и элементы
            targetAngles[childSlice.key]?.let { (startAngle, sweepAngle) ->
                if (childSlice.selectable.items.isNotEmpty()) {
                    val childThicknessDp = config.ring.thickness
                    // Example: childRingRadius 100, thickness 20 and spacing 4 give 76; the
                    // ringRadius argument below adds the 24 back, giving 100 again.
                    val grandchildRingRadius = childRingRadius -
                            childThicknessDp - ringSpacingDp
                    scope.launch {
                        // Launched in scope, so each qualifying child recurses alongside the loop;
                        // depth grows by one per level while childrenTotalValue is passed on
                        // unchanged.
                        updateChildrenForParent(
                            parent = childSlice,
                            parentStartAngle = startAngle,
                            parentSweepAngle = sweepAngle,
                            config = config,
                            ringRadius = grandchildRingRadius +
                                    childThicknessDp + ringSpacingDp,
                            chartRadius = chartRadius,
                            depth = depth + 1,
                            totalIncome = childrenTotalValue,
                        )
                    }
                }
            }
        }
    }
}
