/*
 * Wires the subscription and billing services from injected networking, preferences, coroutine
 * contexts and analytics. The cache goes both to the version decorator, which is the
 * SubscriptionStatusProvider, and to the billing factory. The API feeds both the billing factory
 * and the subscription service. The service, the status provider and the billing factory meet in
 * SubscriptionManager. The cache, API and factory must exist before the service and manager can be
 * built, since those take them as parameters.
 */
package ru.dalretra.android.viper.di.modules

import app.changes.EventBus
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import plugins.AnalyticsTracker
import inject.PresenterProvider
import ru.dalretra.android.domain.service.subscription.SubscriptionCacheVersionDecorator
import ru.dalretra.android.infrastructure.payments.SubscriptionManager
import ru.dalretra.android.infrastructure.payments.billing.BillingServiceProviderImpl
import ru.dalretra.android.infrastructure.payments.billing.SubscriptionNavigatorImpl
import ru.dalretra.android.support.SessionCache
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.subscription.SubscriptionApiImpl
import ru.dalretra.mobile.domain.service.subscription.SubscriptionCacheImpl
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct
import ru.dalretra.mobile.domain.service.subscription.SubscriptionPurchaseService
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService
import ru.dalretra.mobile.domain.service.subscription.SubscriptionServiceImpl
import ru.dalretra.mobile.domain.service.subscription.SubscriptionStatusProvider
import ru.dalretra.mobile.domain.service.subscription.billing.BillingServiceFactory
import ru.dalretra.mobile.domain.service.subscription.billing.WebBillingService
import ru.dalretra.mobile.infrastructure.network.HostResolver
import ru.dalretra.mobile.infrastructure.network.RequestExecutor
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.subscription.subscribe.WebBillingBridge
import ru.dalretra.mobile.domain.service.specials.SpecialsService

class SubscriptionModule {
    /**
     * Always returns STORE, so anything injecting the billing type gets the store variant.
     */
    fun provideBillingType(): SubscriptionProduct.Billing {
        return SubscriptionProduct.Billing.STORE
    }

    fun provideBillingServiceProvider(
        subscriptionApi: SubscriptionPurchaseService,
        repositoryProvider: PresenterProvider<Repository>,
        eventBus: EventBus,
        webBillingUi: WebBillingService.WebBillingUi,
        backgroundContext: CoroutineContext,
        uiContext: CoroutineContext,
        subscriptionCacheImpl: SubscriptionCacheImpl,
        analytics: AnalyticsTracker
    ): BillingServiceFactory {
        // The two coroutine contexts are passed before webBillingUi, unlike the parameter order.
        // Both contexts are CoroutineContext, so swapping them would still compile. The repository
        // provider is replaced by the session-checking lambda.
        return BillingServiceProviderImpl(
            subscriptionApi, createRepositoryProvider(repositoryProvider), eventBus,
            backgroundContext, uiContext, webBillingUi,
            subscriptionCacheImpl, analytics
        )
    }

    // Hands out the repository only while a user is signed in
    private fun createRepositoryProvider(provider: PresenterProvider<Repository>): () -> Repository? {
        // The current user is checked each time the lambda runs, not when it is created. A
        // sign-out after wiring therefore makes later calls return null, and provider.get() is
        // reached only while a user exists.
        return { if (SessionCache.getCurrentUser() != null) provider.get() else null }
    }

    fun provideSubscriptionApi(
        httpClient: RequestExecutor,
        hostResolver: HostResolver,
        specialsService: SpecialsService,
        backgroundContext: CoroutineContext
    ): SubscriptionPurchaseService {
        // Both base URLs are read from hostResolver once, at construction, and passed as values
        // rather than as the resolver.
        return SubscriptionApiImpl(
            httpClient,
            hostResolver.webBaseUrl,
            hostResolver.apiBaseUrl,
            specialsService,
            backgroundContext
        )
    }

    fun provideSubscriptionCacheDecorator(subscriptionCacheImpl: SubscriptionCacheImpl): SubscriptionStatusProvider {
        // When the caller shares one SubscriptionCacheImpl, the decorator wraps the same instance
        // that the billing factory receives directly.
        return SubscriptionCacheVersionDecorator(subscriptionCacheImpl)
    }

    fun provideSubscriptionCache(
        preferences: Preferences,
        backgroundContext: CoroutineContext
    ): SubscriptionCacheImpl {
        return SubscriptionCacheImpl(preferences, backgroundContext)
    }

    fun provideSubscriptionManager(
        uiContext: CoroutineContext,
        subscriptionService: SubscriptionService,
        subscriptionCache: SubscriptionStatusProvider,
        billingServiceProvider: BillingServiceFactory
    ): SubscriptionManager {
        return SubscriptionManager(
            uiContext, subscriptionService, subscriptionCache,
            billingServiceProvider
        )
    }

    /**
     * Like the manager, the service receives the decorated SubscriptionStatusProvider rather than
     * the raw cache.
     */
    fun provideSubscriptionService(
        repositoryProvider: PresenterProvider<Repository>, subscriptionCache: SubscriptionStatusProvider,
        backgroundContext: CoroutineContext,
        subscriptionApi: SubscriptionPurchaseService,
        billingServiceProvider: BillingServiceFactory
    ): SubscriptionService {
        return SubscriptionServiceImpl(
            createRepositoryProvider(repositoryProvider),
            subscriptionCache,
            backgroundContext,
            subscriptionApi,
            billingServiceProvider
        )
    }

    fun provideWebBillingUi(
        resources: LocalizedStrings,
        uiContext: CoroutineContext
    ): WebBillingService.WebBillingUi {
        val bridge: WebBillingBridge = WebBillingBridge(resources, CoroutineScope(uiContext))
        // The lambda builds a new SubscriptionNavigatorImpl around the bridge each time it runs.
        // This lets the bridge and navigator refer to each other without a construction cycle, and
        // the bridge itself is returned as the WebBillingUi.
        bridge.setViewProvider {
            val navigator = SubscriptionNavigatorImpl(bridge)
            navigator
        }
        return bridge
    }
}
