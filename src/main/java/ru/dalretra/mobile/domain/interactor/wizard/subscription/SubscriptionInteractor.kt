package ru.dalretra.mobile.domain.interactor.wizard.subscription

import ru.dalretra.mobile.domain.service.subscription.CurrencyGrouper
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct
import ru.dalretra.mobile.util.Either

interface SubscriptionInteractor {
    suspend fun fetchProducts(): List<SubscriptionProduct>

    fun currentProduct(): SubscriptionProduct?

    suspend fun purchase(promoCode: String): SubscriptionUpdateResult
}

/**
 * The wizard's subscription step, as the interactor holds it.
 */
interface WizardSubscriptionInteractorOutput

/** The outcome of a purchase: the failure, or the paid-till date it gave. */
typealias SubscriptionUpdateResult = Either<Throwable, CurrencyGrouper>
