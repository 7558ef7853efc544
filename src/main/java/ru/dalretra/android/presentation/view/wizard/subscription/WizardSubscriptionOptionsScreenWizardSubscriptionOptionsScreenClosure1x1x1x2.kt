/*
 * Handles the continue button by starting an animated scroll to the bottom of the scroll container
 * and then sending a retry event.
 */
package ru.dalretra.android.presentation.view.wizard.subscription

import androidx.compose.animation.core.SpringSpec
import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class WizardSubscriptionOptionsScreenWizardSubscriptionOptionsScreenClosure1x1x1x2(
    private val coroutineScope: CoroutineScope,
    private val onNavigationEvent: (SubscriptionEvent) -> Unit,
    private val scrollState: ScrollState
) : () -> Unit {
    override operator fun invoke() {
        onContinueClick()
    }
    
    fun onContinueClick() {
        // launch returns at once, so the event below is sent before the scroll has finished, or
        // even started.
        coroutineScope.launch {
            val offset = scrollState.maxValue
            scrollState.animateScrollTo(offset, SpringSpec(stiffness = 50.0f))
        }
        onNavigationEvent(SubscriptionEvent.OnRetry)
    }
}
