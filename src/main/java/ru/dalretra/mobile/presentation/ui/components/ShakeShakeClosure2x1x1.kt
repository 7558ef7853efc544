/*
 * Plays a shake by swinging an Animatable between springValue and -springValue with a spring of
 * the given stiffness, then settles it at zero.
 */
package ru.dalretra.mobile.presentation.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

import kotlinx.coroutines.CoroutineScope

internal class ShakeShakeClosure2x1x1(
    private val iterations: Int,
    private val shake: Animatable<Float, AnimationVector1D>,
    private val springValue: Float,
    private val stiffness: Float,
) : suspend (CoroutineScope) -> Unit {

    /**
     * The range is inclusive, so iterations = 2 gives three swings: +springValue, -springValue,
     * +springValue.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        (0..iterations).forEach { index ->
            val direction = if (index % 2 == 0) springValue else -springValue
            val spec = spring<Float>(stiffness = stiffness)
            shake.animateTo(targetValue = direction, animationSpec = spec)
        }
        // Each animateTo suspends until it finishes, so the return to rest starts only after the
        // last swing.
        shake.animateTo(targetValue = 0F)
    }
}
