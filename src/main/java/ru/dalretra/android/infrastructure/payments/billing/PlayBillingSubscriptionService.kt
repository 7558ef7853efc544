// Stand-in for the app store where Google Play billing can't be reached (no Play Store, as under
// Robolectric) or another store is set: the store holds no purchase and takes no payment, so every
// check answers unpaid. Only a test's own call to setPurchases gives it a purchase.
package ru.dalretra.android.infrastructure.payments.billing

import ru.dalretra.mobile.domain.service.subscription.Subscription
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct
import ru.dalretra.mobile.domain.service.subscription.SubscriptionResult
import ru.dalretra.mobile.domain.service.subscription.billing.BillingService
import ru.dalretra.mobile.util.Either

class PlayBillingSubscriptionService : BillingService {
    override suspend fun cancelRenewal(subscription: Subscription) = Either.Left(SubscriptionResult.Cancelled())

    override suspend fun queryPurchases(): Either<Throwable, String> =
        Either.Right("[" + purchases.joinToString { it.originalJson } + "]")

    override suspend fun purchase(product: SubscriptionProduct, oldSku: String?) = Either.Left(SubscriptionResult.Cancelled())

    /** The store sells none of the products. */
    override suspend fun consumePurchases(purchases: List<SubscriptionProduct>) =
        Either.Right(emptyList<SubscriptionProduct>())

    companion object {
        private var purchases = emptyList<Purchase>()

        fun setPurchases(purchases: List<Purchase>) {
            this.purchases = purchases
        }
    }
}
