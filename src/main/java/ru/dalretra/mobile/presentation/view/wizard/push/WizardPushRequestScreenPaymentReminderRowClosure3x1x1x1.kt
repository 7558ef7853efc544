/*
 * Animates one background alpha up to fully opaque with the shared alpha spec, suspending the
 * caller until that animation ends or is cancelled.
 */
package ru.dalretra.mobile.presentation.view.wizard.push

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

internal class WizardPushRequestScreenPaymentReminderRowClosure3x1x1x1(
    private val backgroundAlpha: Animatable<Float, AnimationVector1D>,
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        backgroundAlpha.animateTo(1f, AddUserLoginViewModel.alphaAnimationSpec)
    }
}
