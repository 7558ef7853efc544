/*
 * Supplies a BillingServiceFactory built by SubscriptionModule.provideBillingServiceProvider from
 * eight dependencies held as providers. On each get call, seven providers are resolved to values
 * and handed over in a fixed order together with billingProvider itself. The module's result is
 * rejected if null, and nothing is cached between calls.
 */
package ru.dalretra.android.viper.di.modules;

import plugins.AnalyticsTracker;
import app.changes.EventBus;
import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.domain.service.subscription.SubscriptionCacheImpl;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionPurchaseService;
import ru.dalretra.mobile.domain.service.subscription.billing.BillingServiceFactory;
import ru.dalretra.mobile.domain.service.subscription.billing.WebBillingService;

public final class SubscriptionBillingFactory implements javax.inject.Provider<BillingServiceFactory> {
  private final SubscriptionModule module;

  private final javax.inject.Provider<SubscriptionPurchaseService> subscriptionProvider;

  /**
   * This provider is passed on as an object and is never resolved in this class.
   */
  private final inject.PresenterProvider<ru.dalretra.mobile.domain.model.Repository> billingProvider;

  private final javax.inject.Provider<EventBus> storageProvider;

  private final javax.inject.Provider<WebBillingService.WebBillingUi> webBillingProvider;

  /**
   * ioContextProvider and mainContextProvider have the same type, so only their positions in the
   * constructor and in the calls below keep them apart. Swapping them still compiles but gives the
   * module the wrong contexts.
   */
  private final javax.inject.Provider<CoroutineContext> ioContextProvider;

  private final javax.inject.Provider<CoroutineContext> mainContextProvider;

  private final javax.inject.Provider<SubscriptionCacheImpl> cacheProvider;

  /**
   * Despite its name, this provider supplies the AnalyticsTracker that reaches the module as its
   * last argument.
   */
  private final javax.inject.Provider<AnalyticsTracker> clockProvider;

  public SubscriptionBillingFactory(SubscriptionModule module,
      javax.inject.Provider<SubscriptionPurchaseService> subscriptionProvider,
      inject.PresenterProvider<ru.dalretra.mobile.domain.model.Repository> billingProvider,
      javax.inject.Provider<EventBus> storageProvider,
      javax.inject.Provider<WebBillingService.WebBillingUi> webBillingProvider,
      javax.inject.Provider<CoroutineContext> ioContextProvider,
      javax.inject.Provider<CoroutineContext> mainContextProvider,
      javax.inject.Provider<SubscriptionCacheImpl> cacheProvider,
      javax.inject.Provider<AnalyticsTracker> clockProvider) {
    this.module = module;
    this.subscriptionProvider = subscriptionProvider;
    this.billingProvider = billingProvider;
    this.storageProvider = storageProvider;
    this.webBillingProvider = webBillingProvider;
    this.ioContextProvider = ioContextProvider;
    this.mainContextProvider = mainContextProvider;
    this.cacheProvider = cacheProvider;
    this.clockProvider = clockProvider;
  }

  public static SubscriptionBillingFactory create(SubscriptionModule module,
      javax.inject.Provider<SubscriptionPurchaseService> subscriptionProvider,
      inject.PresenterProvider<ru.dalretra.mobile.domain.model.Repository> billingProvider,
      javax.inject.Provider<EventBus> storageProvider,
      javax.inject.Provider<WebBillingService.WebBillingUi> webBillingProvider,
      javax.inject.Provider<CoroutineContext> ioContextProvider,
      javax.inject.Provider<CoroutineContext> mainContextProvider,
      javax.inject.Provider<SubscriptionCacheImpl> cacheProvider,
      javax.inject.Provider<AnalyticsTracker> clockProvider) {
    return new SubscriptionBillingFactory(module, subscriptionProvider, billingProvider, storageProvider, webBillingProvider, ioContextProvider, mainContextProvider, cacheProvider, clockProvider);
  }

  /**
   * Arguments reach provideBillingServiceProvider in exactly this order: purchase service, billing
   * provider, event bus, web billing UI, IO context, main context, cache, analytics. A null result
   * throws through checkNotNullFromProvides.
   */
  public static BillingServiceFactory provideBillingServiceFactory(SubscriptionModule module,
      SubscriptionPurchaseService purchaseService, inject.PresenterProvider<ru.dalretra.mobile.domain.model.Repository> billingProvider,
      EventBus eventBus, WebBillingService.WebBillingUi webBillingUi, CoroutineContext ioContext,
      CoroutineContext mainContext, SubscriptionCacheImpl cache, AnalyticsTracker analytics) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideBillingServiceProvider(purchaseService, billingProvider, eventBus, webBillingUi, ioContext, mainContext, cache, analytics));
  }

  /**
   * get resolves a fresh value from each of seven providers on every call, in argument order, so
   * any scoping of those values comes from the providers themselves.
   */
  @Override
  public BillingServiceFactory get() {
    // the billing provider itself is handed over, not its value
    return provideBillingServiceFactory(module, subscriptionProvider.get(), billingProvider, storageProvider.get(), webBillingProvider.get(), ioContextProvider.get(), mainContextProvider.get(), cacheProvider.get(), clockProvider.get());
  }
}
