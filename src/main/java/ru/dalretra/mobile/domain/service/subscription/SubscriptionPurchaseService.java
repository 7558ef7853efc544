package ru.dalretra.mobile.domain.service.subscription;

import kotlin.coroutines.Continuation;

/**
 * Purchase flows, all Kotlin suspend functions completing through the Continuation.
 */
public interface SubscriptionPurchaseService {
    public abstract Object purchase(Subscription subscription, Continuation continuation);

    public abstract Object restorePurchases(Continuation continuation);

    public abstract Object updatePurchaseState(boolean flag, Continuation continuation);

    public abstract Object buyProduct(SubscriptionProduct product, Continuation continuation);

    public abstract Object applyPromo(String code, boolean flag, Continuation continuation);
}
