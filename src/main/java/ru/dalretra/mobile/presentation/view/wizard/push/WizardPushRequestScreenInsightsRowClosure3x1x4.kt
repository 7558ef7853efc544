/*
 * Launches two fades on the caller's scope without suspending: sectorBottomLeftAlpha goes to 0f
 * and sectorTopLeftAlpha goes to 1f, both with InsightsSectorAnimation.alphaSpec.
 */
package ru.dalretra.mobile.presentation.view.wizard.push

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Hides the bottom-left sector while showing the top-left one.
internal class WizardPushRequestScreenInsightsRowClosure3x1x4(
  private val sectorBottomLeftAlpha: Animatable<Float, AnimationVector1D>,
  private val sectorTopLeftAlpha: Animatable<Float, AnimationVector1D>,
) : suspend (CoroutineScope) -> Job {
  override suspend fun invoke(scope: CoroutineScope): Job {
    // This Job is dropped, and the scope alone controls its cancellation.
    scope.launch {
      sectorBottomLeftAlpha.animateTo(
        0f,
        InsightsSectorAnimation.alphaSpec,
      )
    }
    // Callers that await the result wait only for the top-left fade-in.
    return scope.launch {
      sectorTopLeftAlpha.animateTo(
        1f,
        InsightsSectorAnimation.alphaSpec,
      )
    }
  }
}
