/*
 * Creates a SubscriptionCacheImpl from Preferences and a CoroutineContext through a
 * SubscriptionModule. get resolves the preferences provider, then the context provider, casts each
 * value and calls provideSubscriptionCache through the static proxy. The result type is the one
 * that SubscriptionStoreFactory casts its cache input to.
 */
package ru.dalretra.android.viper.di.modules;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.data.Preferences;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionCacheImpl;

public final class SubscriptionCacheImplFactory implements javax.inject.Provider {
  private final SubscriptionModule module;

  /**
   * Must yield Preferences; any other type fails with ClassCastException in get.
   */
  private final javax.inject.Provider preferencesProvider;

  private final javax.inject.Provider contextProvider;

  public SubscriptionCacheImplFactory(SubscriptionModule module,
      javax.inject.Provider preferencesProvider,
      javax.inject.Provider contextProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public SubscriptionCacheImpl get() {
    return proxyProvideSubscriptionCache(module, (Preferences) preferencesProvider.get(), (CoroutineContext) contextProvider.get());
  }

  public static SubscriptionCacheImplFactory create(SubscriptionModule module,
      javax.inject.Provider preferencesProvider,
      javax.inject.Provider contextProvider) {
    return new SubscriptionCacheImplFactory(module, preferencesProvider, contextProvider);
  }

  /**
   * A null from provideSubscriptionCache throws a NullPointerException.
   */
  public static SubscriptionCacheImpl proxyProvideSubscriptionCache(SubscriptionModule instance,
      Preferences preferences, CoroutineContext context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideSubscriptionCache(preferences, context));
  }
}
