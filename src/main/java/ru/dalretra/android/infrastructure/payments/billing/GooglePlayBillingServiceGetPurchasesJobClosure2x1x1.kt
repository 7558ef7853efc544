/*
 * Loads the current purchases, rebuilds the service's order-id index from them and returns the
 * purchase records derived from them. Billing setup runs first.
 */
package ru.dalretra.android.infrastructure.payments.billing

import ru.dalretra.android.infrastructure.payments.billing.Purchase as Purchase2
import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.CoroutineScope

internal class GooglePlayBillingServiceGetPurchasesJobClosure2x1x1(
    private val service: GooglePlayBillingService
) : suspend (CoroutineScope) -> List<Purchase2> {
    override suspend fun invoke(scope: CoroutineScope): List<Purchase2> {
        service.setupBillingServiceIfNeeded()
        // Subscriptions are queried before one-time products, and the results are joined in that
        // order.
        val purchases = service.queryPurchases(BillingClient.SkuType.SUBS) +
            service.queryPurchases(BillingClient.SkuType.INAPP)
        // The shared map is locked and cleared, so it holds only these purchases; a repeated order
        // id keeps the later entry.
        synchronized(service.purchasesByOrderId) {
            service.purchasesByOrderId.clear()
            for (purchase in purchases) {
                service.purchasesByOrderId[purchase.orderId] = purchase
            }
        }
        return purchases.map { with(service) { it.toPurchaseRecords() } }.flatten()
    }
}
