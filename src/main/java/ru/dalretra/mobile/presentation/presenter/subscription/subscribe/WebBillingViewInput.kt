/*
 * Describes the view that the billing bridge drives: opening a payment URL and showing a
 * cancellation dialog whose texts arrive already localized.
 */
package ru.dalretra.mobile.presentation.presenter.subscription.subscribe

import ru.dalretra.mobile.domain.service.subscription.SubscriptionService

interface WebBillingViewInput {
    fun openUrl(url: String)
    fun showCancelConfirmation(confirmation: SubscriptionCancelConfirmation)

    data class SubscriptionCancelConfirmation(
        val plan: SubscriptionService.SubscriptionPlan,
        val title: String,
        val planTitle: String,
        val planSubtitle: String,
        val confirmButtonTitle: String
    )
}
