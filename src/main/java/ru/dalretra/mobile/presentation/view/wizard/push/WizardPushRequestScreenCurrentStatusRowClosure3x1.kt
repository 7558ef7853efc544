/*
 * Runs the status-row animation once, as a suspending function object that takes a CoroutineScope.
 * It waits for the fade-in and colour sequence, pauses, fades the background out, then reports
 * completion. The scope argument is never used, so all the work runs in the caller's coroutine.
 */
package ru.dalretra.mobile.presentation.view.wizard.push

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.AnimationVector4D
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

internal class WizardPushRequestScreenCurrentStatusRowClosure3x1(
    private val animate: Boolean,
    private val backgroundAlpha: Animatable<Float, AnimationVector1D>,
    private val onAnimationFinished: () -> Unit,
    private val indicatorColor: Animatable<Color, AnimationVector4D>,
    private val indicatorRedColor: Color,
    private val indicatorYellowColor: Color,
    private val indicatorGreenColor: Color,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // When animate is false nothing moves and onAnimationFinished is never called.
        if (animate.not()) return
        // coroutineScope suspends until both launched children finish, so the pause starts only
        // after the fade-in and the green step are both done.
        coroutineScope {
            startCurrentStatusAnimations(
                backgroundAlpha = backgroundAlpha,
                indicatorColor = indicatorColor,
                indicatorRedColor = indicatorRedColor,
                indicatorYellowColor = indicatorYellowColor,
                indicatorGreenColor = indicatorGreenColor,
            )
        }
        // Holds the fully shown background for 250 ms before the fade-out begins.
        delay(250L)
        backgroundAlpha.animateTo(targetValue = 0f, animationSpec = alphaSpec)
        // Reached only after the fade-out completes, so cancellation before that point skips the
        // callback.
        onAnimationFinished()
    }
}
