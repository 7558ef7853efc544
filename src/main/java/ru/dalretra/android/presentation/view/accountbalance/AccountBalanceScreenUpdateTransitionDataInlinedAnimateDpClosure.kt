/*
 * Supplies the spring spec for animating a Dp value over a transition segment.
 */
package ru.dalretra.android.presentation.view.accountbalance

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composer
import androidx.compose.ui.unit.Dp

/**
 * Ignores all three arguments, so each call returns a default spring that settles within
 * Dp.VisibilityThreshold.
 */
object AccountBalanceScreenUpdateTransitionDataInlinedAnimateDpClosure :
(Transition.Segment<Any?>, Composer, Int) -> SpringSpec<Dp> by { _, _, _ ->
spring(visibilityThreshold = Dp.VisibilityThreshold)
}
