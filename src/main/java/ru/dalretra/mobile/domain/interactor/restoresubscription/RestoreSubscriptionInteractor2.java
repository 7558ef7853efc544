package ru.dalretra.mobile.domain.interactor.restoresubscription;

import kotlin.coroutines.Continuation;

/**
 * Интерактор "Восстановить подписку"
 */
public interface RestoreSubscriptionInteractor2 {
    /**
     * Checks the current subscription; restore is a separate call.
     */
    Object verifySubscription(Continuation continuation);
    Object restore(Continuation continuation);
}
