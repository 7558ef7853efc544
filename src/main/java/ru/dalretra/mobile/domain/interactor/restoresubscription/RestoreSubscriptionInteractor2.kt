package ru.dalretra.mobile.domain.interactor.restoresubscription

import ru.dalretra.mobile.domain.service.subscription.SubscriptionUser

/**
 * Интерактор "Восстановить подписку"
 */
interface RestoreSubscriptionInteractor2 {
    /**
     * Checks the current subscription; restore is a separate call.
     */
    suspend fun verifySubscription(): List<SubscriptionUser>

    suspend fun restore(): RestoreSubscriptionAccount?
}
