package ru.dalretra.mobile.domain.interactor.wizardsubscription

import ru.dalretra.mobile.domain.service.subscription.PurchaseResult
import ru.dalretra.mobile.domain.service.subscription.SubscriptionError
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct
import result.OperationResult

interface WizardSubscriptionInteractorInput {
    suspend fun purchase(periodId: String?): OperationResult<PurchaseResult, SubscriptionError>

    suspend fun getProducts(): List<SubscriptionProduct>

    fun currentProduct(): SubscriptionProduct?
}
