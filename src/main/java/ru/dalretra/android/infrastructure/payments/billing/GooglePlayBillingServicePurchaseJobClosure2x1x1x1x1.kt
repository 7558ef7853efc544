/*
 * Builds billing flow parameters for one product and starts the Play purchase screen from the
 * current activity through the service's billing client. The flow's outcome isn't returned here.
 */
package ru.dalretra.android.infrastructure.payments.billing

import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.android.DalreTra

/**
 * Launches the payment flow for the given product.
 */
internal class GooglePlayBillingServicePurchaseJobClosure2x1x1x1x1(
    private val productDetails: SkuDetails,
    private val userId: String?,
    private val service: GooglePlayBillingService,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The account id is set only when a user id is present.
        val params = BillingFlowParams.newBuilder()
            .setSkuDetails(productDetails).apply { if (userId != null) setObfuscatedAccountId(userId) }.build()
        // A current activity is required, because the !! throws when there is none.
        service.billingClient.launchBillingFlow(
            DalreTra.getCurrentActivity()!!,
            params
        )
    }
}
