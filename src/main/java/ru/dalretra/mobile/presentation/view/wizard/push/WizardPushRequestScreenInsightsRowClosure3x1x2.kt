/*
 * Starts two fades on the caller's scope and returns without waiting for either. One launch hands
 * sectorTopRightAlpha to a separate block class, and the other takes sectorBottomRightAlpha to 1f.
 */
package ru.dalretra.mobile.presentation.view.wizard.push

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Runs the top-right and bottom-right sector animations in parallel.
internal class WizardPushRequestScreenInsightsRowClosure3x1x2(
  private val sectorTopRightAlpha: Animatable<Float, AnimationVector1D>,
  private val sectorBottomRightAlpha: Animatable<Float, AnimationVector1D>,
) : suspend (CoroutineScope) -> Job {
  override suspend fun invoke(scope: CoroutineScope): Job {
    scope.launch(block = WizardPushRequestScreenInsightsRowClosure3x1x2x1(sectorTopRightAlpha))
    // Only this second Job is returned, so a caller that joins it waits for the bottom-right fade
    // alone.
    return scope.launch {
      sectorBottomRightAlpha.animateTo(
        1f,
        InsightsSectorAnimation.alphaSpec,
      )
    }
  }
}
