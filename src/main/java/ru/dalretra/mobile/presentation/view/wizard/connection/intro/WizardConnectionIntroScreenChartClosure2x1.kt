/*
 * Suspending block that fires the animation-started callback once progress rises above zero, using
 * the started flag as a one-shot latch.
 */
package ru.dalretra.mobile.presentation.view.wizard.connection.intro

import kotlinx.coroutines.CoroutineScope
import unnamed.ChartRadiusState
import unnamed.ProgressState

internal class WizardConnectionIntroScreenChartClosure2x1(
    private val onAnimationStarted: () -> Unit,
    private val started: ChartRadiusState<Boolean>,
    private val progress: ProgressState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!started.value && progress.value > 0f) {
            // The flag is set before the callback runs, so a later call with progress 0.3 and
            // started true does nothing.
            started.value = true
            onAnimationStarted.invoke()
        }
    }
}
