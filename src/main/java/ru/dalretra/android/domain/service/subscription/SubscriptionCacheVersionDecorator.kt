package ru.dalretra.android.domain.service.subscription

import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct
import ru.dalretra.mobile.domain.service.subscription.SubscriptionStatusProvider

/**
 * Не доверяем кэшу, в котором ни у одного продукта нет ни цены, ни периода.
 * Пустой список тоже считается недействительным и сбрасывает кэш.
 * */
class SubscriptionCacheVersionDecorator(
    private val subscriptionCache: SubscriptionStatusProvider,
) : SubscriptionStatusProvider {

    /**
     * Null means nothing is cached yet and passes through. An empty list fails because any() on it
     * is false, so the cache is reset.
     */
    private fun List<SubscriptionProduct>?.isPriceValid() =
        this == null || any { it.price.sum.signum() > 0 || it.periodLength > 0 }

    override suspend fun fetchStatus(force: Boolean, region: String?): List<SubscriptionProduct>? {
        val products = subscriptionCache.fetchStatus(force, region)
        // If no product has a price or a period, the cached data is reset and null is returned, as
        // if nothing were cached.
        if (!products.isPriceValid()) {
            invalidate()
            return null
        }
        return products
    }

    override suspend fun fetchProducts(products: List<SubscriptionProduct>, force: Boolean, region: String?) {
        subscriptionCache.fetchProducts(products, force, region)
    }

    override fun invalidate() = subscriptionCache.invalidate()
}
