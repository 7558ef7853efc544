package ru.dalretra.mobile.presentation.ui.components.chart.bar

import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.CoroutineScope

// Stores the bar value as a height ratio clamped to [0, 1]; non-finite values become 0.
internal class BarStackChartBarStackChartBarClosure1x1(
    private val value: Float,
    private val targetHeightRatioDelegate: MutableFloatState
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Order matters: the finiteness check runs first because NaN would pass through coerceIn
        // unchanged. Example: 1.4 gives 1, -0.2 gives 0, infinity gives 0.
        targetHeightRatioDelegate.floatValue = if (value.isFinite()) value.coerceIn(0f, 1f) else 0f
    }
}
