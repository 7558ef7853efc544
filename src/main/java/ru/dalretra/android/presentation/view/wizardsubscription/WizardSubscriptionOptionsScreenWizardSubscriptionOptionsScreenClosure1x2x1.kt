/*
 * Close button handler that only forwards a Close event to onNavigationEvent and keeps no state of
 * its own.
 */
package ru.dalretra.android.presentation.view.wizardsubscription

internal class WizardSubscriptionOptionsScreenWizardSubscriptionOptionsScreenClosure1x2x1(
    private val onNavigationEvent: (WizardSubscriptionEvent) -> Unit
) : Function0<Unit> {
    override operator fun invoke() {
        onNavigationEvent(WizardSubscriptionEvent.Close)
    }
}
