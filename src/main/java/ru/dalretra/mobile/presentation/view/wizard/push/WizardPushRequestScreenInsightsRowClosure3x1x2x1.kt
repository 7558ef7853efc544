/*
 * Fades the top-right sector alpha back to 0 with alphaSpec, suspending until that fade ends, and
 * never uses its scope argument.
 */
package ru.dalretra.mobile.presentation.view.wizard.push

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

internal class WizardPushRequestScreenInsightsRowClosure3x1x2x1(
    private val sectorTopRightAlpha: Animatable<Float, AnimationVector1D>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The fade starts from the current alpha value, so a call during a fade-in reverses it
        // from there.
        sectorTopRightAlpha.animateTo(targetValue = 0f, animationSpec = alphaSpec)
    }
}
