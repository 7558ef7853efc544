/*
 * Suspend function object that, when run, builds a new GooglePlayBillingService from the UI
 * context, repository provider, purchase API and subscription cache it captured.
 */
package ru.dalretra.android.infrastructure.payments.billing

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.subscription.SubscriptionCacheImpl
import ru.dalretra.mobile.domain.service.subscription.SubscriptionPurchaseService

internal class GooglePlayBillingServiceCompanionInstanceInstanceClosure(
    private val uiContext: CoroutineContext,
    private val repository: () -> Repository?,
    private val api: SubscriptionPurchaseService,
    private val subscriptionCacheImpl: SubscriptionCacheImpl
) : suspend (CoroutineScope) -> GooglePlayBillingService {
    /**
     * The scope argument is unused, and each call creates a separate service instance.
     */
    override suspend fun invoke(scope: CoroutineScope): GooglePlayBillingService = GooglePlayBillingService(uiContext, repository, api, subscriptionCacheImpl)
}
