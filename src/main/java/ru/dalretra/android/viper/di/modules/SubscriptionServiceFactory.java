/*
 * Supplies a SubscriptionPurchaseService that SubscriptionModule.provideSubscriptionApi builds
 * from a RequestExecutor, a HostResolver, a SpecialsService and a CoroutineContext. Each get call
 * resolves all four providers and calls the module again, and a null result throws instead of
 * being returned.
 */
package ru.dalretra.android.viper.di.modules;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.domain.service.subscription.SubscriptionPurchaseService;
import ru.dalretra.mobile.infrastructure.network.HostResolver;
import ru.dalretra.mobile.infrastructure.network.RequestExecutor;
import ru.dalretra.mobile.domain.service.specials.SpecialsService;

public final class SubscriptionServiceFactory implements javax.inject.Provider<SubscriptionPurchaseService> {
  private final SubscriptionModule module;

  private final javax.inject.Provider<RequestExecutor> networkProvider;

  private final javax.inject.Provider<HostResolver> hostResolverProvider;

  private final javax.inject.Provider<SpecialsService> clientProvider;

  private final javax.inject.Provider<CoroutineContext> contextProvider;

  public SubscriptionServiceFactory(SubscriptionModule module,
      javax.inject.Provider<RequestExecutor> networkProvider,
      javax.inject.Provider<HostResolver> hostResolverProvider,
      javax.inject.Provider<SpecialsService> clientProvider,
      javax.inject.Provider<CoroutineContext> contextProvider) {
    this.module = module;
    this.networkProvider = networkProvider;
    this.hostResolverProvider = hostResolverProvider;
    this.clientProvider = clientProvider;
    this.contextProvider = contextProvider;
  }

  public static SubscriptionServiceFactory create(SubscriptionModule module,
      javax.inject.Provider<RequestExecutor> networkProvider,
      javax.inject.Provider<HostResolver> hostResolverProvider,
      javax.inject.Provider<SpecialsService> clientProvider,
      javax.inject.Provider<CoroutineContext> contextProvider) {
    return new SubscriptionServiceFactory(module, networkProvider, hostResolverProvider, clientProvider, contextProvider);
  }

  /**
   * This static entry point works without a factory instance. Its parameters are passed to
   * provideSubscriptionApi in the same positional order: executor, resolver, specials service,
   * context.
   */
  public static SubscriptionPurchaseService provideSubscriptionService(SubscriptionModule module,
      RequestExecutor executor, HostResolver resolver, SpecialsService specialsService,
      CoroutineContext context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideSubscriptionApi(executor, resolver, specialsService, context));
  }

  /**
   * Providers are resolved left to right in argument order on every call, with no value kept
   * between calls.
   */
  @Override
  public SubscriptionPurchaseService get() {
    return provideSubscriptionService(module, networkProvider.get(), hostResolverProvider.get(), clientProvider.get(), contextProvider.get());
  }
}
