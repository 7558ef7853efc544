package ru.dalretra.mobile.domain.service.subscription

/**
 * The products offered to a user, by renewal kind; invalidate drops whatever the provider holds.
 */
interface SubscriptionStatusProvider {
    suspend fun fetchStatus(autoRenew: Boolean, key: String?): List<SubscriptionProduct>?

    suspend fun fetchProducts(products: List<SubscriptionProduct>, autoRenew: Boolean, key: String?)

    fun invalidate()
}
