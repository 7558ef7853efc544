package ru.dalretra.mobile.domain.service.subscription;

import java.util.List;

import kotlin.coroutines.Continuation;

/**
 * force and key select how status and products are fetched; invalidate drops whatever the provider
 * holds.
 */
public interface SubscriptionStatusProvider {
    public abstract Object fetchStatus(boolean force, String key, Continuation continuation);

    public abstract Object fetchProducts(List ids, boolean force, String key, Continuation continuation);

    void invalidate();
}
