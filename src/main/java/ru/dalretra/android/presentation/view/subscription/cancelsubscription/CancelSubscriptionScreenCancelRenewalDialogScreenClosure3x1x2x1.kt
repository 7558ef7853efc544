/*
 * Wraps onNavigationEvent as a no-argument callback that sends Confirmed each time it is invoked.
 */
package ru.dalretra.android.presentation.view.subscription.cancelsubscription

internal class CancelSubscriptionScreenCancelRenewalDialogScreenClosure3x1x2x1(
    private val onNavigationEvent: (CancelSubscriptionOutcome) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onNavigationEvent(CancelSubscriptionOutcome.Confirmed)
    }
}
