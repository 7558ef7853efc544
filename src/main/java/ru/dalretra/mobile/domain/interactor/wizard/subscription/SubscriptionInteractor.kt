package ru.dalretra.mobile.domain.interactor.wizard.subscription

import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct

interface SubscriptionInteractor {
    suspend fun fetchProducts(): List<SubscriptionProduct>

    fun currentProduct(): SubscriptionProduct?

    suspend fun purchase(promoCode: String): SubscriptionUpdateResult
}

/**
 * The wizard's subscription step, as the interactor holds it.
 */
interface WizardSubscriptionInteractorOutput
