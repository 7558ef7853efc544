/*
 * Closed set of two singleton outcomes, Dismissed and Confirmed.
 */
package ru.dalretra.android.presentation.view.subscription.cancelsubscription

sealed class CancelSubscriptionOutcome {

    object Dismissed: CancelSubscriptionOutcome()
    object Confirmed: CancelSubscriptionOutcome()
}
