/*
 * Starts the animation work for every pie slice inside a caller-supplied coroutine scope, in two
 * passes. The first pass hands each slice state to launchSliceAnimation along with the whole
 * target-angle map, its key, the config, a zero argument and a per-slice closure. The second pass
 * launches one coroutine for each slice whose key has target angles.
 */
package ru.dalretra.mobile.presentation.ui.components.chart.pie

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.PieChartConfig
import unnamed.SliceList

/**
 * Анимирует все сектора диаграммы одновременно
 */
internal class PieChartUpdateSliceStatesClosure9(
    private val states: SliceList,
    private val targetAngles: Map<Any, Pair<Float, Float>>,
    private val config: PieChartConfig,
    private val chartRadius: Float,
    private val totalValue: Float?
) : suspend (CoroutineScope) -> Unit {

    /**
     * Only the second pass is certain not to wait: scope.launch returns at once, so its coroutines
     * are still running after invoke returns.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // This pass covers every state, including ones without an entry in targetAngles. The key
        // is passed along rather than looked up here.
        states.forEach { state ->
            launchSliceAnimation(
                scope,
                state,
                targetAngles,
                state.key,
                config,
                0,
                PieChartUpdateSliceStatesClosure9x1x1(state, config)
            )
        }

        // Затем анимируем углы секторов в параллельных корутинах
        states.forEach { state ->
            targetAngles[state.key]?.let { (startAngle, sweepAngle) ->
                scope.launch(
                    block = PieChartUpdateSliceStatesClosure9x2x1(
                        state,
                        startAngle,
                        sweepAngle,
                        config,
                        chartRadius,
                        totalValue
                    )
                )
            }
        }
    }
}
