/*
 * Creates a HostResolver from a RequestExecutor and a CoroutineContext. Java evaluates arguments
 * left to right, so get resolves the network provider before the context provider. It then casts
 * both and passes them to provideHostResolver through the static proxy.
 */
package ru.dalretra.android.viper.di.modules;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.infrastructure.network.HostResolver;
import ru.dalretra.mobile.infrastructure.network.RequestExecutor;

public final class HostResolverFactory implements javax.inject.Provider {
  private final ApplicationModule module;

  /**
   * Raw provider that must yield a RequestExecutor; any other type fails at the cast in get.
   */
  private final javax.inject.Provider networkProvider;

  private final javax.inject.Provider contextProvider;

  public HostResolverFactory(ApplicationModule module,
      javax.inject.Provider networkProvider,
      javax.inject.Provider contextProvider) {
    this.module = module;
    this.networkProvider = networkProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public HostResolver get() {
    return proxyProvideHostResolver(module, (RequestExecutor) networkProvider.get(), (CoroutineContext) contextProvider.get());
  }

  public static HostResolverFactory create(ApplicationModule module,
      javax.inject.Provider networkProvider,
      javax.inject.Provider contextProvider) {
    return new HostResolverFactory(module, networkProvider, contextProvider);
  }

  /**
   * A null resolver from provideHostResolver surfaces as a NullPointerException from
   * checkNotNullFromProvides.
   */
  public static HostResolver proxyProvideHostResolver(ApplicationModule instance,
      RequestExecutor network, CoroutineContext context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideHostResolver(network, context));
  }
}
