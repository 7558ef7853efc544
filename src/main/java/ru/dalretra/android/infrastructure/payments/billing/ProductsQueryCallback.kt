package ru.dalretra.android.infrastructure.payments.billing

import ru.dalretra.android.infrastructure.payments.billing.BillingResult
import com.android.billingclient.api.SkuDetails
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import listeners.SkuDetailsQueryListener

internal class ProductsQueryCallback(private val continuation: CancellableContinuation<List<SkuDetails>>, private val service: GooglePlayBillingService) : SkuDetailsQueryListener {
    override fun onSkuDetailsQueried(billingResult: BillingResult, list: List<SkuDetails>?) {
        // A cancelled or already resumed continuation must not be resumed again, so late callbacks
        // are dropped.
        if (!continuation.isActive) return
        // A successful result with a null list is still reported as a fetch failure.
        if (billingResult.isSuccess && list != null) {
            continuation.resume(list)
        } else {
            continuation.resumeWithException(
                    BillingProductsFetchException(
                            BillingException.ResponseCode(billingResult.responseCode),
                            billingResult.debugMessage,
                            null
                    )
            )
        }
    }
}
