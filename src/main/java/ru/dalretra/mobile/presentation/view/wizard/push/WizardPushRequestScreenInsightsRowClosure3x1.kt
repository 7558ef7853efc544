/*
 * Runs a fixed chain of alpha animations as a suspending block with a CoroutineScope receiver.
 * Four stages each hand two neighbouring alpha Animatables to a stage object and wait for it
 * inside coroutineScope, with a 250 ms pause after each. A final stage then drives several alphas
 * in parallel.
 */
package ru.dalretra.mobile.presentation.view.wizard.push

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Reveals the insight sectors one after another, then shows them together and fades the background out.
internal class WizardPushRequestScreenInsightsRowClosure3x1(
    private val animate: Boolean,
    private val backgroundAlpha: Animatable<Float, AnimationVector1D>,
    private val sectorTopRightAlpha: Animatable<Float, AnimationVector1D>,
    private val sectorBottomRightAlpha: Animatable<Float, AnimationVector1D>,
    private val sectorBottomLeftAlpha: Animatable<Float, AnimationVector1D>,
    private val sectorTopLeftAlpha: Animatable<Float, AnimationVector1D>,
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // When animate is false, every Animatable keeps whatever value it already holds.
        if (!animate) return

        // coroutineScope suspends until the stage and any coroutines it launches finish, so each
        // pause starts only after its stage ends.
        coroutineScope(WizardPushRequestScreenInsightsRowClosure3x1x1(backgroundAlpha, sectorTopRightAlpha))
        delay(250L)
        coroutineScope(WizardPushRequestScreenInsightsRowClosure3x1x2(sectorTopRightAlpha, sectorBottomRightAlpha))
        delay(250L)
        coroutineScope(WizardPushRequestScreenInsightsRowClosure3x1x3(sectorBottomRightAlpha, sectorBottomLeftAlpha))
        delay(250L)
        coroutineScope(WizardPushRequestScreenInsightsRowClosure3x1x4(sectorBottomLeftAlpha, sectorTopLeftAlpha))
        delay(250L)
        // These launches run at the same time, and the call returns once all four finish; the
        // pauses before it add up to 1000 ms plus stage durations.
        coroutineScope {
            launch(block = WizardPushRequestScreenInsightsRowClosure3x1x5x1(sectorTopRightAlpha))
            launch { sectorBottomRightAlpha.animateTo(1f, AddUserLoginViewModel.alphaAnimationSpec) }
            launch { sectorBottomLeftAlpha.animateTo(1f, AddUserLoginViewModel.alphaAnimationSpec) }
            launch { backgroundAlpha.animateTo(0f, AddUserLoginViewModel.alphaAnimationSpec) }
        }
    }
}
