/*
 * A suspend block that waits for the captured delay and then animates the given color Animatable
 * without end. It repeats a 2000 ms keyframe cycle that moves from the initial color to the target
 * color and back.
 */
package ru.dalretra.mobile.presentation.view.cashback.recognition

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector4D
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.ui.graphics.Color

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class CashbackRecognitionProgressScreenRecognitionStepIndicatorClosure2x1(
    private val animationDelayInMillis: Long,
    private val targetColor: Color,
    private val initialColor: Color,
    private val color: Animatable<Color, AnimationVector4D>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A different delay for each instance shifts when its cycle starts. If the scope is
        // cancelled during the wait, the animation never starts.
        delay(animationDelayInMillis)

        // Because the spec is infiniteRepeatable, animateTo never finishes on its own and returns
        // only through cancellation.
        color.animateTo(
            targetValue = targetColor,
            animationSpec = infiniteRepeatable(
                animation = keyframes {
                    durationMillis = 2000
                    // One cycle runs as follows: the initial color at 0 ms, the target color at
                    // 500 ms, back to the initial color at 1000 ms, then the initial color held
                    // until 2000 ms, so the color stays still for half of each cycle.
                    initialColor at 0
                    targetColor at 500
                    initialColor at 1000
                    initialColor at 2000
                }
            )
        )
    }
}
