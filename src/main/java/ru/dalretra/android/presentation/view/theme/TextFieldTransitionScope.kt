/*
 * Turns an input phase into three animated values for a text field: label position, indicator
 * thickness and placeholder opacity. One transition drives all three, so they animate together,
 * and content receives their current numbers.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.ui.unit.Dp

// The indicator line's width out of focus and in focus, as the library's text fields draw it.
private val INDICATOR_INACTIVE_WIDTH = TextFieldDefaults.UnfocusedIndicatorThickness
private val INDICATOR_ACTIVE_WIDTH = TextFieldDefaults.FocusedIndicatorThickness

internal object TextFieldTransitionScope {

    @Composable
    fun Transition(
        inputState: InputPhase,
        showLabel: Boolean,
        content: @Composable (labelProgress: Float, indicatorWidth: Dp, placeholderOpacity: Float) -> Unit,
    ) {
        // updateTransition keeps the animation state across recompositions. A new inputState
        // starts all three child animations at once.
        val transition = updateTransition(inputState)

        // The label is raised (1) while the field is focused or has text, and at rest (0) only
        // when it is unfocused and empty. For example, UnfocusedEmpty to Focused goes from 0 to 1
        // over 150 ms.
        val labelProgress by transition.animateFloat(
            transitionSpec = { tween(durationMillis = 150) },
        ) {
            when (it) {
                InputPhase.UnfocusedEmpty -> 0f
                InputPhase.Focused -> 1f
                InputPhase.UnfocusedNotEmpty -> 1f
            }
        }

        // The line is thick only while the field is focused.
        val indicatorWidth by transition.animateDp(
            transitionSpec = { tween(durationMillis = 150) },
        ) {
            when (it) {
                InputPhase.UnfocusedEmpty -> INDICATOR_INACTIVE_WIDTH
                InputPhase.Focused -> INDICATOR_ACTIVE_WIDTH
                InputPhase.UnfocusedNotEmpty -> INDICATOR_INACTIVE_WIDTH
            }
        }

        val placeholderOpacity by transition.animateFloat(
            transitionSpec = {
                if (InputPhase.Focused isTransitioningTo InputPhase.UnfocusedEmpty) {
                    // Going from Focused to UnfocusedEmpty fades the placeholder linearly in 67
                    // ms.
                    tween(
                        durationMillis = 67,
                        easing = LinearEasing,
                    )
                } else if (InputPhase.UnfocusedEmpty isTransitioningTo InputPhase.Focused ||
                    InputPhase.UnfocusedNotEmpty isTransitioningTo InputPhase.UnfocusedEmpty
                ) {
                    // The 67 ms delay matches the fade-out time above, so this 83 ms fade starts
                    // only after that span has passed.
                    tween(
                        durationMillis = 83,
                        delayMillis = 67,
                        easing = LinearEasing,
                    )
                } else {
                    // Every other phase change, including any move into UnfocusedNotEmpty, uses a
                    // default spring.
                    spring()
                }
            },
        ) {
            when (it) {
                // Without a label, an empty unfocused field keeps its placeholder fully visible.
                // With a label, the placeholder is hidden.
                InputPhase.UnfocusedEmpty -> if (showLabel) 0f else 1f
                InputPhase.Focused -> 1f
                InputPhase.UnfocusedNotEmpty -> 0f
            }
        }

        // This function reads the delegated values, so it recomposes on each animation frame and
        // passes content the latest numbers.
        content(labelProgress, indicatorWidth, placeholderOpacity)
    }
}
