/*
 * Launches two sibling coroutines in the receiver scope. One raises backgroundAlpha to 1 with
 * alphaSpec, and the other steps indicatorColor through three colours with colorSpec. The function
 * returns as soon as both are launched, so a caller that must wait for the end wraps it in
 * coroutineScope.
 */
package ru.dalretra.mobile.presentation.view.wizard.push

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.AnimationVector4D
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Fades the background in while the indicator runs through red, yellow and green.
internal fun CoroutineScope.startCurrentStatusAnimations(
    backgroundAlpha: Animatable<Float, AnimationVector1D>,
    indicatorColor: Animatable<Color, AnimationVector4D>,
    indicatorRedColor: Color,
    indicatorYellowColor: Color,
    indicatorGreenColor: Color,
) {
    // The two launches run concurrently, so the fade-in and the colour sequence overlap instead of
    // following each other.
    launch {
        backgroundAlpha.animateTo(targetValue = 1f, animationSpec = alphaSpec)
    }
    launch {
        // Each animateTo suspends until its step ends, so red, yellow and green are reached
        // strictly in that order.
        indicatorColor.animateTo(targetValue = indicatorRedColor, animationSpec = colorSpec)
        indicatorColor.animateTo(targetValue = indicatorYellowColor, animationSpec = colorSpec)
        indicatorColor.animateTo(targetValue = indicatorGreenColor, animationSpec = colorSpec)
    }
}
