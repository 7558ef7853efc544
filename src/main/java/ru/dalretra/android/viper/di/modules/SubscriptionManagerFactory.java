package ru.dalretra.android.viper.di.modules;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.android.infrastructure.payments.SubscriptionManager;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionStatusProvider;
import ru.dalretra.mobile.domain.service.subscription.billing.BillingServiceFactory;

/**
 * Builds the SubscriptionManager from a coroutine context, the subscription service, the status
 * provider and the billing factory.
 */
public final class SubscriptionManagerFactory implements dc.a_2 {
  private final SubscriptionModule module;

  private final dc.a_2 contextProvider;

  private final dc.a_2 serviceProvider;

  private final dc.a_2 storeProvider;

  private final dc.a_2 billingProvider;

  public SubscriptionManagerFactory(SubscriptionModule module,
      dc.a_2 contextProvider,
      dc.a_2 serviceProvider,
      dc.a_2 storeProvider,
      dc.a_2 billingProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.serviceProvider = serviceProvider;
    this.storeProvider = storeProvider;
    this.billingProvider = billingProvider;
  }

  /**
   * All four providers are resolved on each call, in field order. storeProvider must yield a
   * SubscriptionStatusProvider and billingProvider a BillingServiceFactory, or the casts fail with
   * ClassCastException.
   */
  @Override
  public SubscriptionManager get() {
    return proxyProvideSubscriptionManager(module, (CoroutineContext) contextProvider.get(), (SubscriptionService) serviceProvider.get(), (SubscriptionStatusProvider) storeProvider.get(), (BillingServiceFactory) billingProvider.get());
  }

  public static SubscriptionManagerFactory create(SubscriptionModule module,
      dc.a_2 contextProvider,
      dc.a_2 serviceProvider,
      dc.a_2 storeProvider,
      dc.a_2 billingProvider) {
    return new SubscriptionManagerFactory(module, contextProvider, serviceProvider, storeProvider, billingProvider);
  }

  /**
   * Static path with the dependencies already resolved. The parameter order must match
   * provideSubscriptionManager.
   */
  public static SubscriptionManager proxyProvideSubscriptionManager(SubscriptionModule instance,
      CoroutineContext context, SubscriptionService service,
      SubscriptionStatusProvider store, BillingServiceFactory billing) {
    return (SubscriptionManager) gb.c_2.d(instance.provideSubscriptionManager(context, service, store, billing));
  }
}
