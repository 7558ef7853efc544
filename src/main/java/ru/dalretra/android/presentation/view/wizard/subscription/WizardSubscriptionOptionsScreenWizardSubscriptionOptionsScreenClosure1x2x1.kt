/*
 * Maps the close button to a back navigation event.
 */
package ru.dalretra.android.presentation.view.wizard.subscription

internal class WizardSubscriptionOptionsScreenWizardSubscriptionOptionsScreenClosure1x2x1(
    private val onNavigationEvent: (SubscriptionEvent) -> Unit
) : () -> Unit {
    override operator fun invoke() {
        onCloseClick()
    }
    
    fun onCloseClick() {
        onNavigationEvent(SubscriptionEvent.OnBack)
    }
}
