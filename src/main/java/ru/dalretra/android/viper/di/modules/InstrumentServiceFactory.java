/*
 * Nothing is resolved at construction. Each get pulls all three providers in field order, casts
 * their values and routes them through the static proxy to provideInstrumentApi, which must not
 * return null. The resolver input has the type that HostResolverFactory returns, and the network
 * input has the type that NetworkClientFactory returns.
 */
package ru.dalretra.android.viper.di.modules;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.domain.service.instrument.InstrumentRateApi;
import ru.dalretra.mobile.infrastructure.network.HostResolver;
import ru.dalretra.mobile.infrastructure.network.RequestExecutor;

/**
 * Builds the InstrumentRateApi from the request executor, the host resolver and a coroutine context.
 */
public final class InstrumentServiceFactory implements javax.inject.Provider {
  private final ApplicationModule module;

  private final javax.inject.Provider networkProvider;

  /**
   * Must yield a HostResolver; a value of another type fails with ClassCastException in get.
   */
  private final javax.inject.Provider resolverProvider;

  private final javax.inject.Provider contextProvider;

  public InstrumentServiceFactory(ApplicationModule module,
      javax.inject.Provider networkProvider,
      javax.inject.Provider resolverProvider,
      javax.inject.Provider contextProvider) {
    this.module = module;
    this.networkProvider = networkProvider;
    this.resolverProvider = resolverProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public InstrumentRateApi get() {
    return proxyProvideInstrumentService(module, (RequestExecutor) networkProvider.get(), (HostResolver) resolverProvider.get(), (CoroutineContext) contextProvider.get());
  }

  public static InstrumentServiceFactory create(ApplicationModule module,
      javax.inject.Provider networkProvider,
      javax.inject.Provider resolverProvider,
      javax.inject.Provider contextProvider) {
    return new InstrumentServiceFactory(module, networkProvider, resolverProvider, contextProvider);
  }

  /**
   * Static path that get also uses; a null from provideInstrumentApi throws a
   * NullPointerException.
   */
  public static InstrumentRateApi proxyProvideInstrumentService(ApplicationModule instance,
      RequestExecutor network, HostResolver resolver, CoroutineContext context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideInstrumentApi(network, resolver, context));
  }
}
