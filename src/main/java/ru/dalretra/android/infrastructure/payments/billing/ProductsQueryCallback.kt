/*
 * Bridges the billing client's product details callback to a suspended caller. A successful result
 * with a non-null list resumes the continuation with that list. Any other result resumes it with a
 * BillingProductsFetchException built from the response code and the debug message.
 */
package ru.dalretra.android.infrastructure.payments.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import com.android.billingclient.api.SkuDetailsResponseListener

internal class ProductsQueryCallback(private val continuation: CancellableContinuation<List<SkuDetails>>, private val service: GooglePlayBillingService) : SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(billingResult: BillingResult, list: List<SkuDetails>?) {
        // Late responses are ignored once the continuation is cancelled or already resumed.
        if (!continuation.isActive) return
        if (billingResult.isSuccess && list != null) {
            continuation.resume(list)
        } else {
            continuation.resumeWithException(
                    BillingProductsFetchException(
                            BillingException.ResponseCode.fromValue(billingResult.responseCode),
                            billingResult.debugMessage,
                            null
                    )
            )
        }
    }
}
