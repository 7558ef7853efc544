package ru.dalretra.mobile.domain.service.subscription

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.platform.Json

/**
 * Products by renewal kind and user, and the order of the last handled store purchase, kept in
 * the preferences.
 */
class SubscriptionCacheImpl(
    private val preferences: Preferences,
    private val backgroundContext: CoroutineContext
) : SubscriptionStatusProvider {

    private fun productsKey(autoRenew: Boolean, key: String?) = "subscriptionProducts.$autoRenew.$key"

    override suspend fun fetchStatus(autoRenew: Boolean, key: String?): List<SubscriptionProduct>? =
        withContext(backgroundContext) {
            preferences.get<String>(productsKey(autoRenew, key))?.let {
                Json.decode(ListSerializer(SubscriptionProduct.serializer()), it)
            }
        }

    override suspend fun fetchProducts(products: List<SubscriptionProduct>, autoRenew: Boolean, key: String?) {
        withContext(backgroundContext) {
            val cachedKeys = (preferences.get<String>("subscriptionProducts") ?: "").split(' ').toSet()
            preferences.set(productsKey(autoRenew, key), Json.encode(ListSerializer(SubscriptionProduct.serializer()), products))
            preferences.set("subscriptionProducts", (cachedKeys + productsKey(autoRenew, key)).joinToString(" ").trim())
            preferences.apply()
        }
    }

    override fun invalidate() {
        (preferences.get<String>("subscriptionProducts") ?: "").split(' ').filter { it.isNotEmpty() }.forEach {
            preferences.set(it, null)
        }
        preferences.set("subscriptionProducts", null)
        preferences.apply()
    }

    fun getLastPurchase(): String? = preferences.get("subscriptionLastPurchase")

    /**
     * A purchase was handled: the cached products are stale and the order is the last one seen.
     */
    fun clear(orderId: String) {
        preferences.set("subscriptionLastPurchase", orderId)
        invalidate()
    }
}
