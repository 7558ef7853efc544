/*
 * Fetches details for subscription products through a deferred query that the service caches under
 * the products' id set. When no active entry exists, a new lazily started ProductsUpdateJob takes
 * its place, and the caller awaits whichever deferred the cache holds.
 */
package ru.dalretra.android.infrastructure.payments.billing

import ru.dalretra.mobile.util.Either
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct

internal class GooglePlayBillingServiceUpdateProductsClosure2(
        val products: List<SubscriptionProduct>,
        private val service: GooglePlayBillingService) : suspend (CoroutineScope) -> Either<Throwable, List<SubscriptionProduct>> {
    override suspend fun invoke(scope: CoroutineScope): Either<Throwable, List<SubscriptionProduct>> {
        val ids = products.flatMap {
            // Ids are lowercased and deduplicated, so products "Pro" and "pro" with null
            // full-price ids give the single key {"pro"}.
            listOfNotNull(
                    it.id.lowercase(),
                    it.fullPriceProductId?.lowercase()
            )
        }.toSet()
        // Requests for the same set of ids share one lazily started query while it is active
        val deferredAction = synchronized(service.skuDetailsCache) {
            if (service.skuDetailsCache[ids]?.isActive != true) {
                service.skuDetailsCache[ids] = scope.async(start = CoroutineStart.LAZY, block = ProductsUpdateJob(service, ids, products))
                // The handler is attached only when a new deferred is stored, so the service hears
                // once when that query ends.
                service.skuDetailsCache[ids]!!.invokeOnCompletion(ProductsUpdateCompletionHandler(service))
            }
            service.skuDetailsCache[ids]!!
        }
        // Awaiting starts the lazy deferred if it has not started yet.
        return deferredAction.await()
    }
}
