package ru.dalretra.mobile.domain.service.subscription.billing;

import java.util.List;

import kotlin.coroutines.Continuation;

import ru.dalretra.mobile.domain.service.subscription.Subscription;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct;

/**
 * Store-side billing operations, completing through the Continuation.
 */
public interface BillingService {
    public abstract Object verifyPurchase(Subscription subscription, Continuation continuation);

    public abstract Object queryPurchases(Continuation continuation);

    public abstract Object startPurchase(SubscriptionProduct product, String token, Continuation continuation);

    public abstract Object consumePurchases(List purchases, Continuation continuation);
}
