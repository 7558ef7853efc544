/*
 * Builds the SubscriptionService from five inputs. One of them, a PresenterProvider, is passed to
 * provideSubscriptionService as is and is never called by this class. The other four providers are
 * resolved in field order on each get and are cast to SubscriptionStatusProvider,
 * CoroutineContext, SubscriptionPurchaseService and BillingServiceFactory. A value of the wrong
 * type among these four fails at once with ClassCastException.
 */
package ru.dalretra.android.viper.di.modules;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.domain.service.subscription.SubscriptionPurchaseService;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionStatusProvider;
import ru.dalretra.mobile.domain.service.subscription.billing.BillingServiceFactory;

public final class SubscriptionServiceFactory2 implements javax.inject.Provider {
  private final SubscriptionModule module;

  /**
   * Typed as PresenterProvider rather than a raw Provider, so no cast applies and it reaches the
   * module untouched.
   */
  private final inject.PresenterProvider deferredProvider;

  /**
   * Cast to SubscriptionStatusProvider, the type that SubscriptionStoreFactory returns, whatever
   * the field name suggests.
   */
  private final javax.inject.Provider cacheProvider;

  private final javax.inject.Provider contextProvider;

  /**
   * Must yield a SubscriptionPurchaseService, which is passed fourth.
   */
  private final javax.inject.Provider policyProvider;

  private final javax.inject.Provider billingProvider;

  public SubscriptionServiceFactory2(SubscriptionModule module,
      inject.PresenterProvider deferredProvider,
      javax.inject.Provider cacheProvider,
      javax.inject.Provider contextProvider,
      javax.inject.Provider policyProvider,
      javax.inject.Provider billingProvider) {
    this.module = module;
    this.deferredProvider = deferredProvider;
    this.cacheProvider = cacheProvider;
    this.contextProvider = contextProvider;
    this.policyProvider = policyProvider;
    this.billingProvider = billingProvider;
  }

  @Override
  public SubscriptionService get() {
    // The first provider is handed over unresolved.
    return proxyProvideSubscriptionService(module, deferredProvider, (SubscriptionStatusProvider) cacheProvider.get(), (CoroutineContext) contextProvider.get(), (SubscriptionPurchaseService) policyProvider.get(), (BillingServiceFactory) billingProvider.get());
  }

  public static SubscriptionServiceFactory2 create(SubscriptionModule module,
      inject.PresenterProvider deferredProvider,
      javax.inject.Provider cacheProvider,
      javax.inject.Provider contextProvider,
      javax.inject.Provider policyProvider,
      javax.inject.Provider billingProvider) {
    return new SubscriptionServiceFactory2(module, deferredProvider, cacheProvider, contextProvider, policyProvider, billingProvider);
  }

  /**
   * Static route for callers that already hold the values; a null from provideSubscriptionService
   * throws a NullPointerException.
   */
  public static SubscriptionService proxyProvideSubscriptionService(SubscriptionModule instance,
      inject.PresenterProvider deferredProvider, SubscriptionStatusProvider cache,
      CoroutineContext context, SubscriptionPurchaseService policy,
      BillingServiceFactory billing) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideSubscriptionService(deferredProvider, cache, context, policy, billing));
  }
}
