/*
 * Hands out one billing service per billing kind, creating each one on first request and caching
 * it in a concurrent map for later calls. Google Play and AppGallery kinds become store providers
 * bound to that store. The free and web kinds get their own services, and a null kind falls back
 * to the generic STORE entry. A store provider already cached under STORE is shared with a
 * specific store kind when its store matches, so both keys then return the same instance.
 */
package ru.dalretra.android.infrastructure.payments.billing

import app.changes.EventBus
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import ru.dalretra.mobile.domain.model.Repository
import plugins.AnalyticsTracker
import ru.dalretra.android.infrastructure.payments.billing.StoreBillingServiceProvider.Store
import ru.dalretra.mobile.domain.service.subscription.SubscriptionCacheImpl
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct.Billing
import ru.dalretra.mobile.domain.service.subscription.SubscriptionPurchaseService
import ru.dalretra.mobile.domain.service.subscription.billing.BillingService
import ru.dalretra.mobile.domain.service.subscription.billing.BillingServiceFactory
import ru.dalretra.mobile.domain.service.subscription.billing.FreeBillingService
import ru.dalretra.mobile.domain.service.subscription.billing.WebBillingService

class BillingServiceProviderImpl(
    private val api: SubscriptionPurchaseService,
    private val repositoryProvider: () -> Repository?,
    private val eventBus: EventBus,
    private val backgroundContext: CoroutineContext,
    private val uiContext: CoroutineContext,
    private val webBillingUi: WebBillingService.WebBillingUi,
    private val subscriptionCacheImpl: SubscriptionCacheImpl,
    private val analytics: AnalyticsTracker
) : BillingServiceFactory {

    /**
     * Keyed by the requested billing kind, or STORE for null; one instance may sit under two keys
     * when a store provider is shared.
     */
    private val providers = ConcurrentHashMap<Billing, BillingService>()

    private fun createStoreProvider(store: Store? = null): StoreBillingServiceProvider {
        return StoreBillingServiceProvider(
            uiContext = uiContext,
            backgroundContext = backgroundContext,
            repositoryProvider = repositoryProvider,
            api = api,
            subscriptionCacheImpl = subscriptionCacheImpl,
            store = store
        )
    }

    private fun createWebBillingService(): WebBillingService {
        return WebBillingService(
            repositoryProvider, eventBus, backgroundContext, api, webBillingUi, analytics
        )
    }

    override fun create(billing: Billing?): BillingService? {
        // Picks the store a store provider must be bound to; APP_STORE returns no service and is
        // never cached, while every other kind gets no store here.
        val store = when (billing) {
            Billing.GOOGLE_PLAY -> Store.GOOGLE
            Billing.APP_GALLERY -> Store.APP_GALLERY
            Billing.APP_STORE -> return null
            else -> null
        }
        // For example, create(null) looks up and fills the STORE entry, whose provider is built
        // with no store.
        val key = billing ?: Billing.STORE
        if (providers.containsKey(key)) {
            return providers[key]
        }
        // Do not create a new instance of a same billing provider
        if (store != null) {
            // Trace: STORE holds a provider whose store is GOOGLE, then create(GOOGLE_PLAY) misses
            // its own key, finds that provider here, caches it under GOOGLE_PLAY too and returns
            // it; for APP_GALLERY the stores differ, so a second provider is built below.
            val provider = providers[Billing.STORE] as? StoreBillingServiceProvider
            if (provider != null && store == provider.getStore()) {
                providers[key] = provider
                return provider
            }
        }

        val result: BillingService = when (key) {
            Billing.GOOGLE_PLAY, Billing.APP_GALLERY -> createStoreProvider(store)
            Billing.FREE -> FreeBillingService(api)
            Billing.WEB -> createWebBillingService()
            Billing.STORE -> createStoreProvider()
            else -> TODO("Billing ${key.name} is not supported")
        }
        providers[key] = result
        return result
    }
}
