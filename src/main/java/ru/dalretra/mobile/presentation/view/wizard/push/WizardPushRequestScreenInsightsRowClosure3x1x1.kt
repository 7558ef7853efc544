/*
 * Starts two concurrent fade-ins, one for the background and one for the top-right sector, in the
 * given scope and returns without waiting for either.
 */
package ru.dalretra.mobile.presentation.view.wizard.push

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class WizardPushRequestScreenInsightsRowClosure3x1x1(
    private val backgroundAlpha: Animatable<Float, AnimationVector1D>,
    private val sectorTopRightAlpha: Animatable<Float, AnimationVector1D>,
) : suspend (CoroutineScope) -> Job {

    override suspend fun invoke(scope: CoroutineScope): Job {
        scope.launch {
            backgroundAlpha.animateTo(targetValue = 1f, animationSpec = alphaSpec)
        }
        // Only the sector job is returned, so joining or cancelling it leaves the background fade
        // running in scope.
        return scope.launch {
            sectorTopRightAlpha.animateTo(targetValue = 1f, animationSpec = alphaSpec)
        }
    }
}
