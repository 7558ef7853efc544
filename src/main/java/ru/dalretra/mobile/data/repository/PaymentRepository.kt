/*
 * Declares payment access: fetching subscription offers can fail with any Throwable, while
 * subscribing by product id fails only with a typed SubscriptionError.
 */
package ru.dalretra.mobile.data.repository

import ru.dalretra.mobile.util.Either
import ru.dalretra.mobile.data.payments.Subscription
import ru.dalretra.mobile.data.payments.SubscriptionError
import ru.dalretra.mobile.data.payments.SubscriptionResult

interface PaymentRepository {
    fun fetchSubscriptions(): Either<Throwable, List<Subscription>>
    fun subscribe(productId: String): Either<SubscriptionError, SubscriptionResult>
}
