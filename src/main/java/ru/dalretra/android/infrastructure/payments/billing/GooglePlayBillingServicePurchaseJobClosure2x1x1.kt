/*
 * Suspends the caller until a purchase result is delivered through a continuation that the service
 * holds in its pending purchase map under key. The purchase work itself runs in a separately
 * launched coroutine that gets the product details, the user id and the service.
 */
package ru.dalretra.android.infrastructure.payments.billing

import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal class GooglePlayBillingServicePurchaseJobClosure2x1x1(
        private val service: GooglePlayBillingService,
        private val key: String,
        private val productDetails: SkuDetails,
        private val userId: String?
) : suspend (CoroutineScope) -> PurchaseData {
    override suspend fun invoke(scope: CoroutineScope): PurchaseData =
        suspendCancellableCoroutine<PurchaseData> { continuation ->
            // The continuation is kept under the purchase key until the purchase result arrives
            service.pendingPurchaseQueries[key] = continuation
            // Launched only after the continuation is stored, so the map entry already exists when
            // the launched block starts.
            scope.launch(
                    service.coroutineContext,
                    block = GooglePlayBillingServicePurchaseJobClosure2x1x1x1x1(productDetails, userId, service)
            )
        }
}
