/*
 * Suspend block that animates the scroll state to a target position using a ScrollAnimationSpec.
 */
package ru.dalretra.mobile.presentation.view.wizard.subscription.options

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope
import unnamed.ScrollAnimationSpec

internal class WizardSubscriptionOptionsBasicScreenWizardSubscriptionOptionsBasicScreenClosure8x1x1x2x1x1(
    private val scrollState: ScrollState
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // The target is read from scrollState.value when the call starts.
        scrollState.animateScrollTo(scrollState.value, ScrollAnimationSpec(null, 5))
    }
}
