/*
 * Bridges the billing client's purchases query callback to a suspended caller. On success it
 * resumes the continuation with the returned list. Otherwise it resumes it with a
 * BillingPurchasesFetchException that carries the mapped response code and the debug message.
 */
package ru.dalretra.android.infrastructure.payments.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import com.android.billingclient.api.PurchasesResponseListener

internal class PurchasesQueryCallback(private val continuation: CancellableContinuation<List<Purchase>>,
                                      private val service: GooglePlayBillingService
) : PurchasesResponseListener {
    override fun onQueryPurchasesResponse(billingResult: BillingResult, list: MutableList<Purchase>) {
        // Responses after cancellation or an earlier resume are dropped, because resuming twice
        // would throw.
        if (!continuation.isActive) return
        // The list is non-null here, so only the result code decides the outcome.
        if (billingResult.isSuccess) {
            continuation.resume(list)
        } else {
            continuation.resumeWithException(
                    BillingPurchasesFetchException(
                            BillingException.ResponseCode.fromValue(billingResult.responseCode),
                            billingResult.debugMessage,
                            null
                    )
            )
        }
    }
}
