/*
 * Links the subscription cache to the store billing service. Callers can clear the cached status,
 * or start a check for unprocessed store purchases that refreshes the subscription status when any
 * are found.
 */
package ru.dalretra.android.infrastructure.payments

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.android.infrastructure.payments.billing.StoreBillingServiceProvider
import ru.dalretra.mobile.domain.service.subscription.SubscriptionCacheImpl
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService
import ru.dalretra.mobile.domain.service.subscription.SubscriptionStatusProvider
import ru.dalretra.mobile.domain.service.subscription.billing.BillingServiceFactory

class SubscriptionManager(
    private val uiContext: CoroutineContext,
    private val subscriptionService: SubscriptionService,
    private val subscriptionCache: SubscriptionStatusProvider,
    private val billingServiceProvider: BillingServiceFactory
) {
    companion object

    /**
     * Clears cache.
     */
    @Synchronized
    fun invalidateSubscriptionCache() {
        // Holds this manager's monitor, so invalidations through one instance run one at a time;
        // the restore path reads the cache without this lock.
        subscriptionCache.invalidate()
    }

    /**
     * Does nothing unless the factory returns a StoreBillingServiceProvider, and reads the last
     * purchase only when the cache is a SubscriptionCacheImpl.
     */
    fun restoreSubscriptionsIfNeeded() {
        (billingServiceProvider.create(SubscriptionProduct.Billing.STORE) as? StoreBillingServiceProvider)?.let { billingService ->
            val lastPurchase = (subscriptionCache as? SubscriptionCacheImpl)?.getLastPurchase()
            // Each call builds a new scope on uiContext, so this method returns before the check
            // completes.
            CoroutineScope(uiContext).launch {
                if (billingService.checkForUnprocessedUpdates(lastPurchase ?: "")) {
                    // The returned status is discarded here.
                    subscriptionService.getSubscriptionStatus()
                }
            }
        }
    }
}
