package ru.dalretra.mobile.domain.service.subscription.billing

import ru.dalretra.mobile.domain.service.subscription.Subscription
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct
import ru.dalretra.mobile.util.Either

/**
 * Store-side billing operations.
 */
interface BillingService {
    suspend fun cancelRenewal(subscription: Subscription): Either<Throwable, *>

    /** The receipt of the purchases the store holds, as JSON. */
    suspend fun queryPurchases(): Either<Throwable, String>

    suspend fun purchase(product: SubscriptionProduct, oldSku: String?): Either<Throwable, *>

    suspend fun consumePurchases(purchases: List<SubscriptionProduct>): Either<Throwable, List<SubscriptionProduct>>
}
