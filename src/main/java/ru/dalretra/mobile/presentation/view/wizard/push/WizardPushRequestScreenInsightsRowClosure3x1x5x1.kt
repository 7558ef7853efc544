/*
 * Fades sectorTopRightAlpha to 1f. The class has the shape of a launch block, so an instance can
 * be passed directly to launch.
 */
package ru.dalretra.mobile.presentation.view.wizard.push

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

// Shows the top-right sector.
internal class WizardPushRequestScreenInsightsRowClosure3x1x5x1(
  private val sectorTopRightAlpha: Animatable<Float, AnimationVector1D>,
) : suspend (CoroutineScope) -> Unit {
  /**
   * Suspends until the alpha reaches 1f, or until another animateTo on the same Animatable cancels
   * this one.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    sectorTopRightAlpha.animateTo(
      1f,
      InsightsSectorAnimation.alphaSpec,
    )
  }
}
