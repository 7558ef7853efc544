/*
 * Copies visibleState.currentState into isVisible.value each time it runs, so isVisible holds the
 * Boolean the transition state reported at the last run.
 */
package ru.dalretra.mobile.presentation.ui.components

import kotlinx.coroutines.CoroutineScope
import unnamed.ChartRadiusState
import unnamed.VisibilityTransitionState

internal class AlertDialogBasicAlertDialogClosure1x1x1(
    private val visibleState: VisibilityTransitionState<Boolean>,
    private val isVisible: ChartRadiusState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        isVisible.value = visibleState.currentState
    }
}
