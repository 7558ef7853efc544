/*
 * Turns a SubscriptionCacheImpl into a SubscriptionStatusProvider through the module's
 * provideSubscriptionCacheDecorator. The cache comes from a provider that is resolved on each get,
 * and its type matches what SubscriptionCacheImplFactory returns.
 */
package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.domain.service.subscription.SubscriptionCacheImpl;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionStatusProvider;

public final class SubscriptionStoreFactory implements javax.inject.Provider {
  private final SubscriptionModule module;

  /**
   * Must yield a SubscriptionCacheImpl; a different value fails at the cast in get.
   */
  private final javax.inject.Provider cacheProvider;

  public SubscriptionStoreFactory(SubscriptionModule module,
      javax.inject.Provider cacheProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public SubscriptionStatusProvider get() {
    return proxyProvideSubscriptionStore(module, (SubscriptionCacheImpl) cacheProvider.get());
  }

  public static SubscriptionStoreFactory create(SubscriptionModule module,
      javax.inject.Provider cacheProvider) {
    return new SubscriptionStoreFactory(module, cacheProvider);
  }

  /**
   * A null from the module throws a NullPointerException.
   */
  public static SubscriptionStatusProvider proxyProvideSubscriptionStore(SubscriptionModule instance,
      SubscriptionCacheImpl cache) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideSubscriptionCacheDecorator(cache));
  }
}
