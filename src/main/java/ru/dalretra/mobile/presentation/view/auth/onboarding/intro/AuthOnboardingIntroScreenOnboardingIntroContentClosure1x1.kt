/*
 * Fades the intro content in and then out in one suspending sequence, and calls onAnimationEnded
 * only after both fades finish.
 */
package ru.dalretra.mobile.presentation.view.auth.onboarding.intro

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

/**
 * Анимация плавного появления и исчезновения контента заставки.
 */
internal class AuthOnboardingIntroScreenOnboardingIntroContentClosure1x1(
    val alphaAnimation: Animatable<Float, AnimationVector1D>,
    // Длительность анимации появления контента, миллисекунды.
    val enterAnimationDuration: Int,
    // Длительность анимации исчезновения контента, миллисекунды.
    val exitAnimationDuration: Int,
    val onAnimationEnded: () -> Unit,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // animateTo suspends until it reaches its target, so the exit fade starts only after alpha
        // reaches 1; if the coroutine is cancelled, later steps and onAnimationEnded do not run.
        alphaAnimation.animateTo(1f, animationSpec = tween(durationMillis = enterAnimationDuration))
        alphaAnimation.animateTo(0f, animationSpec = tween(durationMillis = exitAnimationDuration))
        onAnimationEnded()
    }
}
