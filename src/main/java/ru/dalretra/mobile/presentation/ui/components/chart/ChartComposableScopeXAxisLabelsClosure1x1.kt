package ru.dalretra.mobile.presentation.ui.components.chart

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Resets the remembered selection area once the effect is launched.
internal class ChartComposableScopeXAxisLabelsClosure1x1<T>(
    private val clearSelectionAreaDelegate: MutableState<T?>
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope argument goes unused; the write happens once per launch, so a later relaunch
     * clears the selection again.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        clearSelectionAreaDelegate.value = null
    }
}
