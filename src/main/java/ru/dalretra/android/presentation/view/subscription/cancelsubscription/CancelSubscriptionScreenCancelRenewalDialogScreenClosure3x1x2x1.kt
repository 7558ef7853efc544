package ru.dalretra.android.presentation.view.subscription.cancelsubscription

/**
 * Callback object that sends the cancel-subscription event each time it is invoked.
 */
internal class CancelSubscriptionScreenCancelRenewalDialogScreenClosure3x1x2x1(
    private val onNavigationEvent: (NavigationEvent) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onNavigationEvent(NavigationEvent.CancelSubscription)
    }
}
