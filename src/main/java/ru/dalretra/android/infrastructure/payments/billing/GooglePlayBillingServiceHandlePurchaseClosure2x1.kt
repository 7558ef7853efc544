package ru.dalretra.android.infrastructure.payments.billing

import ru.dalretra.android.infrastructure.payments.billing.Purchase as Purchase2
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.suspendCoroutine

/**
 * Handles one attempt to acknowledge the purchase
 * @param isFirstAttempt was the current attempt the first attempt
 * @param googlePurchase original purchase object as we get it from Google Play
 * @param purchase purchase that the acknowledgement is logged for
 */
internal class GooglePlayBillingServiceHandlePurchaseClosure2x1(
    private val isFirstAttempt: Boolean,
    private val service: GooglePlayBillingService,
    private val googlePurchase: Purchase,
    private val purchase: Purchase2,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The call is launched in the service's context, and this coroutine waits until the
        // listener resumes it with the result.
        val billingResult = suspendCoroutine<BillingResult> { continuation ->
            scope.launch(service.coroutineContext) {
                service.billingClient.acknowledgePurchase(
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(googlePurchase.purchaseToken).build(),
                    SkuDetailsListener(
                        service, purchase, continuation
                    )
                )
            }
        }
        // Only the first attempt logs, so retries do not log the same error twice.
        if (isFirstAttempt) {
            service.logPaymentError(billingResult)
        }
        // Failure becomes an exception so the caller can retry; the raw response code is mapped to
        // the exception's code type.
        if (billingResult.isFailure) {
            throw BillingException(
                billingResult.responseCode.let { BillingException.ResponseCode.fromValue(it) },
                billingResult.debugMessage
            )
        }
    }
}
