package ru.dalretra.mobile.domain.service.subscription

import domain.api.ProlongResponseBody
import ru.dalretra.mobile.util.Either

/**
 * The purchase calls of the app's server.
 */
interface SubscriptionPurchaseService {
    suspend fun cancelRenewal(subscription: Subscription): Either<Throwable, Unit>

    suspend fun restorePurchases(): Either<Throwable, List<Subscription>>

    suspend fun updatePurchaseState(wizard: Boolean): Either<Throwable, List<SubscriptionProduct>>

    suspend fun buyProduct(product: SubscriptionProduct): Either<Throwable, String>

    suspend fun applyPromo(promoCode: String, forceFetch: Boolean): Either<Throwable, ProlongResponseBody>
}
