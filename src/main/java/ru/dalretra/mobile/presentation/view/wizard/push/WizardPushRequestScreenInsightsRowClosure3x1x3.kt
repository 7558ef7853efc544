/*
 * Cross-fades two sectors on the caller's scope with the shared alpha spec: bottom-right fades to
 * 0f while bottom-left fades to 1f, and invoke returns at once.
 */
package ru.dalretra.mobile.presentation.view.wizard.push

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Hides the bottom-right sector while showing the bottom-left one.
internal class WizardPushRequestScreenInsightsRowClosure3x1x3(
  private val sectorBottomRightAlpha: Animatable<Float, AnimationVector1D>,
  private val sectorBottomLeftAlpha: Animatable<Float, AnimationVector1D>,
) : suspend (CoroutineScope) -> Job {
  override suspend fun invoke(scope: CoroutineScope): Job {
    // The fade-out Job is not kept, but cancelling the scope still stops it.
    scope.launch {
      sectorBottomRightAlpha.animateTo(
        0f,
        InsightsSectorAnimation.alphaSpec,
      )
    }
    // The returned Job tracks only the fade-in, so joining it does not by itself ensure the
    // fade-out has ended.
    return scope.launch {
      sectorBottomLeftAlpha.animateTo(
        1f,
        InsightsSectorAnimation.alphaSpec,
      )
    }
  }
}
