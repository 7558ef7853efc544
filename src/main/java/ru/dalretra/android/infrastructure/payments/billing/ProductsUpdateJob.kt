/*
 * Runs one product details query. It first sets up the billing service if needed, then queries the
 * ids as subscriptions and then as in-app products. It merges the results by SKU into the
 * service's shared details map and returns the filled products. Any throwable, setup failures
 * included, is returned as Either.Left instead of being thrown.
 */
package ru.dalretra.android.infrastructure.payments.billing

import ru.dalretra.mobile.util.Either
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct

internal class ProductsUpdateJob(
        private val service: GooglePlayBillingService,
        private val ids: Set<String>,
        private val products: List<SubscriptionProduct>
) : suspend (CoroutineScope) -> Either<Throwable, List<SubscriptionProduct>> {
    override suspend fun invoke(scope: CoroutineScope): Either<Throwable, List<SubscriptionProduct>> =
            try {
                service.setupBillingServiceIfNeeded()
                val subscriptionProductDetails = service.queryProducts(ids, "subs")
                val iapProductDetails = service.queryProducts(ids, "inapp")
                val productsDetails = (subscriptionProductDetails + iapProductDetails)
                        .groupBy { it.sku }
                        .mapValues { it.value.first() }
                synchronized(service.productDetailsMap) {
                    service.productDetailsMap.putAll(productsDetails)
                }
                Either.Right(service.fillProducts(products, productsDetails))
            } catch (e: Throwable) {
                Either.Left(e)
            }
}
