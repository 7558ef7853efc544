/*
 * Starts updating the children of a slice, passing the parent's target start and sweep angles and
 * passing totalValue as totalIncome.
 */
package ru.dalretra.mobile.presentation.ui.components.chart.pie

import kotlinx.coroutines.CoroutineScope

internal class PieChartUpdateSliceStatesClosure9x2x1(
    private val parentSlice: AnimatedSlice,
    private val parentTargetStart: Float,
    private val parentTargetSweep: Float,
    private val config: PieChartConfig,
    private val chartRadius: Float,
    private val totalValue: Float?,
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Depth starts at 1 here and grows by one at each recursive level; chartRadius is passed
        // as both ringRadius and chartRadius.
        updateChildrenForParent(
            parent = parentSlice,
            parentStartAngle = parentTargetStart,
            parentSweepAngle = parentTargetSweep,
            config = config,
            ringRadius = chartRadius,
            chartRadius = chartRadius,
            depth = 1,
            totalIncome = totalValue,
        )
    }
}
