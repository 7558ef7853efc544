/*
 * Five user actions the subscription wizard screen reports upward; three carry no data, while
 * selecting a product or clicking a link carries the product or URL.
 */
package ru.dalretra.android.presentation.view.wizard.subscription

import ru.dalretra.mobile.presentation.presenter.wizard.subscription.Product

sealed class SubscriptionEvent {
    object OnBack : SubscriptionEvent()
    object OnClose : SubscriptionEvent()
    object OnRetry : SubscriptionEvent()
    data class OnProductSelect(val product: Product) : SubscriptionEvent()
    data class OnLinkClick(val url: String) : SubscriptionEvent()
}
