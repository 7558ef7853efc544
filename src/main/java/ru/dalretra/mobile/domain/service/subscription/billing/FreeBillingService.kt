/*
 * Implements BillingService without taking payment: purchase sends the product id through
 * api.applyPromo and maps the result. Renewal cancellation always succeeds without calling the
 * API, consumption returns the purchases unchanged, and querying purchases is unsupported.
 */
package ru.dalretra.mobile.domain.service.subscription.billing

import ru.dalretra.mobile.util.Either
import ru.dalretra.mobile.domain.service.subscription.Subscription
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct
import ru.dalretra.mobile.domain.service.subscription.SubscriptionPurchaseService
import ru.dalretra.mobile.domain.service.subscription.SubscriptionResult

internal class FreeBillingService(
    private val api: SubscriptionPurchaseService
) : BillingService {

    override suspend fun purchase(
        product: SubscriptionProduct,
        oldSku: String?
    ): Either<SubscriptionResult, *> {
        // The request body is a JSON object holding only the product id, for example {"id":"p1"}
        // for id p1. A Left error becomes a Failure carrying its string form.
        return when (val result = api.applyPromo("""{"id":"${product.id}"}""", false)) {
            is Either.Left -> Either.Left(SubscriptionResult.Failure(result.value.toString()))
            is Either.Right -> Either.Right(result.value)
        }
    }

    override suspend fun queryPurchases(): Either<Throwable, String> {
        return Either.Left(UnsupportedOperationException())
    }

    override suspend fun cancelRenewal(subscription: Subscription): Either<SubscriptionResult, *> {
        return Either.Right(Unit)
    }

    override suspend fun consumePurchases(purchases: List<SubscriptionProduct>): Either<Throwable, List<SubscriptionProduct>> {
        return Either.Right(purchases)
    }
}
