/*
 * Builds a SubscriptionManager from a CoroutineContext, a SubscriptionService, a
 * SubscriptionStatusProvider and a BillingServiceFactory. Every get pulls all four providers in
 * that order, casts their values and passes them to provideSubscriptionManager through the static
 * proxy. The service input has the type that SubscriptionServiceFactory2 returns, and the status
 * input has the type that SubscriptionStoreFactory returns.
 */
package ru.dalretra.android.viper.di.modules;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.android.infrastructure.payments.SubscriptionManager;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionStatusProvider;
import ru.dalretra.mobile.domain.service.subscription.billing.BillingServiceFactory;

public final class SubscriptionManagerFactory implements javax.inject.Provider {
  private final SubscriptionModule module;

  /**
   * Must yield a CoroutineContext, which is passed first to the module.
   */
  private final javax.inject.Provider contextProvider;

  private final javax.inject.Provider serviceProvider;

  /**
   * Its value is cast to SubscriptionStatusProvider in get and passed as the third argument.
   */
  private final javax.inject.Provider storeProvider;

  /**
   * Must yield a BillingServiceFactory, the last module argument.
   */
  private final javax.inject.Provider billingProvider;

  public SubscriptionManagerFactory(SubscriptionModule module,
      javax.inject.Provider contextProvider,
      javax.inject.Provider serviceProvider,
      javax.inject.Provider storeProvider,
      javax.inject.Provider billingProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.serviceProvider = serviceProvider;
    this.storeProvider = storeProvider;
    this.billingProvider = billingProvider;
  }

  @Override
  public SubscriptionManager get() {
    return proxyProvideSubscriptionManager(module, (CoroutineContext) contextProvider.get(), (SubscriptionService) serviceProvider.get(), (SubscriptionStatusProvider) storeProvider.get(), (BillingServiceFactory) billingProvider.get());
  }

  public static SubscriptionManagerFactory create(SubscriptionModule module,
      javax.inject.Provider contextProvider,
      javax.inject.Provider serviceProvider,
      javax.inject.Provider storeProvider,
      javax.inject.Provider billingProvider) {
    return new SubscriptionManagerFactory(module, contextProvider, serviceProvider, storeProvider, billingProvider);
  }

  /**
   * A null manager from the module raises a NullPointerException.
   */
  public static SubscriptionManager proxyProvideSubscriptionManager(SubscriptionModule instance,
      CoroutineContext context, SubscriptionService service,
      SubscriptionStatusProvider store, BillingServiceFactory billing) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideSubscriptionManager(context, service, store, billing));
  }
}
