/*
 * Suspending block that, once the container has a non-zero size, waits one second and then sets
 * the animation-started flag.
 */
package ru.dalretra.mobile.presentation.view.wizard.connection.intro

import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import unnamed.ChartRadiusState

internal class WizardConnectionIntroScreenWizardConnectionIntroScreenClosure5x1(
    private val containerSize: ChartRadiusState<IntSize>,
    private val animationStarted: ChartRadiusState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // An IntSize.Zero container returns at once and leaves the flag as is; since delay is
        // cancellable, cancelling during that second also skips setting it.
        if (containerSize.value != IntSize.Zero) {
            delay(1000)
            animationStarted.value = true
        }
    }
}
