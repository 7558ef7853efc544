package ru.dalretra.android.infrastructure.payments.billing

import kotlinx.coroutines.CoroutineScope

/**
 * Checks if there is a new purchase since the last purchase.
 * Returns false if [purchases] is empty.
 */
internal class StoreBillingServiceProviderCheckForUnprocessedUpdatesClosure2(
    private val purchases: List<Purchase>,
    private val lastPurchaseId: String
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        // An empty list has no latest purchase, so nothing counts as unprocessed.
        val latest = purchases.maxByOrNull { it.purchaseTime } ?: return false
        val lastPurchase = purchases.find { it.orderId == lastPurchaseId }

        // When the last processed order is not in the list, every listed purchase is treated as
        // new.
        return if (lastPurchase == null) {
            true
        } else {
            // A purchase with the same time as the last one does not count as newer.
            latest.purchaseTime > lastPurchase.purchaseTime
        }
    }
}
