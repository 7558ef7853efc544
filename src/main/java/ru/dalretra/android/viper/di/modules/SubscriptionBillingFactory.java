package ru.dalretra.android.viper.di.modules;

import plugins.AnalyticsTracker;
import app.changes.EventBus;
import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.domain.service.subscription.SubscriptionCacheImpl;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionPurchaseService;
import ru.dalretra.mobile.domain.service.subscription.billing.BillingServiceFactory;
import ru.dalretra.mobile.domain.service.subscription.billing.WebBillingService;

/**
 * Builds the billing service factory from the subscription module and eight dependency providers.
 */
public final class SubscriptionBillingFactory implements dc.a_2<BillingServiceFactory> {
  private final SubscriptionModule module;

  private final dc.a_2<SubscriptionPurchaseService> subscriptionProvider;

  private final dc.a_2<SubscriptionProduct.Billing> billingProvider;

  private final dc.a_2<EventBus> storageProvider;

  private final dc.a_2<WebBillingService.WebBillingUi> webBillingProvider;

  private final dc.a_2<CoroutineContext> ioContextProvider;

  private final dc.a_2<CoroutineContext> mainContextProvider;

  private final dc.a_2<SubscriptionCacheImpl> cacheProvider;

  /**
   * Despite its name, this provider yields the AnalyticsTracker passed as the last argument.
   */
  private final dc.a_2<AnalyticsTracker> clockProvider;

  public SubscriptionBillingFactory(SubscriptionModule module,
      dc.a_2<SubscriptionPurchaseService> subscriptionProvider,
      dc.a_2<SubscriptionProduct.Billing> billingProvider,
      dc.a_2<EventBus> storageProvider,
      dc.a_2<WebBillingService.WebBillingUi> webBillingProvider,
      dc.a_2<CoroutineContext> ioContextProvider,
      dc.a_2<CoroutineContext> mainContextProvider,
      dc.a_2<SubscriptionCacheImpl> cacheProvider,
      dc.a_2<AnalyticsTracker> clockProvider) {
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
      dc.a_2<SubscriptionPurchaseService> subscriptionProvider,
      dc.a_2<SubscriptionProduct.Billing> billingProvider,
      dc.a_2<EventBus> storageProvider,
      dc.a_2<WebBillingService.WebBillingUi> webBillingProvider,
      dc.a_2<CoroutineContext> ioContextProvider,
      dc.a_2<CoroutineContext> mainContextProvider,
      dc.a_2<SubscriptionCacheImpl> cacheProvider,
      dc.a_2<AnalyticsTracker> clockProvider) {
    return new SubscriptionBillingFactory(module, subscriptionProvider, billingProvider, storageProvider, webBillingProvider, ioContextProvider, mainContextProvider, cacheProvider, clockProvider);
  }

  /**
   * Argument order must match the module method; ioContext precedes mainContext, and swapping
   * these two same-typed values would still compile.
   */
  public static BillingServiceFactory provideBillingServiceFactory(SubscriptionModule module,
      SubscriptionPurchaseService purchaseService, dc.a_2<SubscriptionProduct.Billing> billingProvider,
      EventBus eventBus, WebBillingService.WebBillingUi webBillingUi, CoroutineContext ioContext,
      CoroutineContext mainContext, SubscriptionCacheImpl cache, AnalyticsTracker analytics) {
    return gb.c_2.d(module.provideBillingServiceProvider(purchaseService, billingProvider, eventBus, webBillingUi, ioContext, mainContext, cache, analytics));
  }

  @Override
  public BillingServiceFactory get() {
    // the billing provider itself is handed over, not its value
    return provideBillingServiceFactory(module, subscriptionProvider.get(), billingProvider, storageProvider.get(), webBillingProvider.get(), ioContextProvider.get(), mainContextProvider.get(), cacheProvider.get(), clockProvider.get());
  }
}
