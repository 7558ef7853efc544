/*
 * Animates each dot colour, in list order, to the enabled colour using the shared colour spec.
 */
package ru.dalretra.mobile.presentation.view.wizard.push

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector4D
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope

// Lights up the reminder dots one at a time.
internal class WizardPushRequestScreenPaymentReminderRowClosure3x1x1x2(
    private val dotColors: List<Animatable<Color, AnimationVector4D>>,
    private val dotEnabledColor: Color,
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // animateTo suspends until it finishes, so the dots change strictly one after another; an
        // empty list returns at once.
        dotColors.forEach { color ->
            color.animateTo(dotEnabledColor, AddUserLoginViewModel.colorAnimationSpec)
        }
    }
}
