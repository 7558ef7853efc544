/*
 * Models three outcomes for the subscription screen: a possibly null product list with an optional
 * error and a hidden-lifetime flag, a single free product, or unavailable.
 */
package ru.dalretra.mobile.presentation.presenter.wizard.subscription

sealed class SubscriptionState {
    data class Subscription(val products: List<Product>?, val errorMessage: String?, val hasHiddenLifetimeOption: Boolean) : SubscriptionState()
    data class Free(val product: Product) : SubscriptionState()
    object Unavailable : SubscriptionState()
}
