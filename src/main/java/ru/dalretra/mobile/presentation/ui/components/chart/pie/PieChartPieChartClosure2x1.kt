/*
 * Rebuilds the animated slice list from the chart data through updateSlices, passing the current
 * radius and the selected angle.
 */
package ru.dalretra.mobile.presentation.ui.components.chart.pie

import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import unnamed.PieChartConfig
import unnamed.PieChartData
import unnamed.SliceList

/**
 * Перестраивает анимированные слайсы, как только известен радиус chart.
 */
internal class PieChartPieChartClosure2x1(
    private val data: PieChartData,
    private val animatedSlices: SliceList,
    private val config: PieChartConfig,
    private val chartRadius: State<Dp>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The radius is read from State when invoke runs, so a later call uses the new size; while
        // it is 0.dp or less, the slices stay unchanged.
        if (chartRadius.value > 0.dp) {
            updateSlices(data.items, animatedSlices, config, chartRadius.value, data.selectedAngle)
        }
    }
}
