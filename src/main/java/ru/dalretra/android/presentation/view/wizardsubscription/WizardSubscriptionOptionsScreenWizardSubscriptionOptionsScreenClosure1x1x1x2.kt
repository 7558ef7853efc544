/*
 * Click handler that starts an animated scroll in the given coroutine scope and reports a
 * ScrollRequested event.
 */
package ru.dalretra.android.presentation.view.wizardsubscription

import androidx.compose.animation.core.SpringSpec
import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class WizardSubscriptionOptionsScreenWizardSubscriptionOptionsScreenClosure1x1x1x2(
    private val coroutineScope: CoroutineScope,
    private val onNavigationEvent: (WizardSubscriptionEvent) -> Unit,
    private val scrollState: ScrollState
) : Function0<Unit> {
    override operator fun invoke() {
        // launch returns at once, so the event below is sent while the scroll is starting, not
        // after it finishes.
        coroutineScope.launch {
            // A spring stiffness of 50 gives a slow, soft scroll.
            scrollState.animateScrollTo(scrollState.k(), SpringSpec(stiffness = 50f))
        }
        onNavigationEvent(WizardSubscriptionEvent.ScrollRequested)
    }
}
