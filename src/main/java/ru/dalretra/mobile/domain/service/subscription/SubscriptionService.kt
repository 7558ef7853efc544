package ru.dalretra.mobile.domain.service.subscription

import ru.dalretra.mobile.util.Either

/**
 * Subscription operations; every Either result is a Kotlin suspend result.
 */
interface SubscriptionService {
    suspend fun activatePromoCode(code: String): Either<Throwable, CurrencyGrouper>

    suspend fun cancelSubscriptionRenewal(subscription: Subscription? = null): Either<Throwable, Unit>

    suspend fun setAutoRenew(needAutoRenew: Boolean): Either<Throwable, List<SubscriptionProduct>>

    suspend fun getSubscriptionStatus(): Either<Throwable, List<SubscriptionUser>>

    /**
     * Plan tiers; the entries list follows declaration order.
     */
    enum class SubscriptionPlan {
        PREMIUM,
        FREE
    }
}
