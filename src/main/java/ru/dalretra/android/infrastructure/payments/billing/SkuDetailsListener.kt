/*
 * Receives the result of acknowledging a purchase and logs purchase analytics with the product
 * details found by the purchase's SKU. It then resumes the waiting coroutine with the
 * acknowledgement result.
 */
package ru.dalretra.android.infrastructure.payments.billing

import ru.dalretra.android.infrastructure.payments.billing.Purchase as Purchase2
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Callback for acknowledging purchase.
 */
internal class SkuDetailsListener(
    private val service: GooglePlayBillingService,
    private val purchase: Purchase2,
    private val continuation: Continuation<BillingResult>,
) : AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        // This is null when the SKU isn't in the map, and it is passed on unchanged.
        val product = service.productDetailsMap[purchase.sku]
        service.logPurchaseAnalytics(product, purchase)
        // Analytics are logged before resuming, whether the acknowledgement succeeded or not.
        continuation.resume(billingResult)
    }
}
