/*
 * Recomputes the bubble layout whenever the item list or the chart size changes. It watches both
 * states as one pair, turns each item into a double through the current mapper, asks the
 * calculator for coordinates and writes items paired with coordinates into the bubbles state.
 */
package ru.dalretra.mobile.presentation.ui.components.bubblechart

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import unnamed.BubbleCoordinatesCalculator

/**
 * Строит пузыри заново, когда изменились данные (доменные элементы) или размер.
 */
internal class BubbleChartBubbleChartClosure5x1(
    private val currentItems: State<List<Any>>,
    private val size: MutableState<IntSize>,
    private val calculator: BubbleCoordinatesCalculator,
    private val bubblePaddingInPx: Int,
    private val currentItemToDataValue: State<(Any) -> Number>,
    private val bubbles: MutableState<List<BubbleWithCoordinates<Any>>>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // snapshotFlow re-emits only when the pair differs from the previous one, and
        // collectLatest cancels a layout still running once a newer pair arrives.
        snapshotFlow { Pair(currentItems.value, size.value) }
            .flowOn(Dispatchers.Default)
            .collectLatest { (items, chartSize) ->
                withContext(Dispatchers.Default) {
                    // The mapper is read here, outside the snapshot block, so changing only the
                    // mapper does not start a new layout.
                    val dataValues = items.map { currentItemToDataValue.value(it).toDouble() }
                    // This cast throws if the calculator is another implementation.
                    val coordinates =
                        (calculator as D3BubbleCoordinatesCalculator).calculateCoordinates(
                            data = dataValues,
                            size = chartSize,
                            padding = bubblePaddingInPx
                        )
                    // zip stops at the shorter list, so five items with four coordinates give four
                    // bubbles.
                    bubbles.value = items.asSequence()
                        .zip(coordinates.asSequence())
                        .map { (item, itemCoordinates) -> BubbleWithCoordinates(item, itemCoordinates) }
                        .toList()
                }
            }
    }
}
