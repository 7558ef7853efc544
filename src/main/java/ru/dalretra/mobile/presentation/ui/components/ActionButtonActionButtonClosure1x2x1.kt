/*
 * Performs haptic feedback with argument 0 when the tooltip state's b() returns true, and does
 * nothing otherwise. At runtime, tooltipState must be an f0, or the cast throws
 * ClassCastException.
 */
package ru.dalretra.mobile.presentation.ui.components

import androidx.compose.material3.f0
import kotlinx.coroutines.CoroutineScope
import unnamed.ActionTooltipState
import unnamed.HapticFeedbackPerformer

internal class ActionButtonActionButtonClosure1x2x1(
    private val tooltipState: ActionTooltipState,
    private val hapticFeedback: HapticFeedbackPerformer
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if ((tooltipState as f0).b()) {
            hapticFeedback.perform(0)
        }
    }
}
