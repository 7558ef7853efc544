package ru.dalretra.android.viper.di.modules;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.infrastructure.network.HostResolver;
import ru.dalretra.mobile.infrastructure.network.RequestExecutor;

/**
 * Builds the HostResolver from the request executor and a CoroutineContext.
 */
public final class HostResolverFactory implements dc.a_2 {
  private final ApplicationModule module;

  private final dc.a_2 networkProvider;

  private final dc.a_2 contextProvider;

  public HostResolverFactory(ApplicationModule module,
      dc.a_2 networkProvider,
      dc.a_2 contextProvider) {
    this.module = module;
    this.networkProvider = networkProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * networkProvider must yield a RequestExecutor. The same kind of object feeds
   * InstrumentServiceFactory.
   */
  @Override
  public HostResolver get() {
    return proxyProvideHostResolver(module, (RequestExecutor) networkProvider.get(), (CoroutineContext) contextProvider.get());
  }

  public static HostResolverFactory create(ApplicationModule module,
      dc.a_2 networkProvider,
      dc.a_2 contextProvider) {
    return new HostResolverFactory(module, networkProvider, contextProvider);
  }

  /**
   * Static path with the dependencies already resolved. The order must match provideHostResolver.
   */
  public static HostResolver proxyProvideHostResolver(ApplicationModule instance,
      RequestExecutor network, CoroutineContext context) {
    return (HostResolver) gb.c_2.d(instance.provideHostResolver(network, context));
  }
}
