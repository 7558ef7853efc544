/*
 * Provides the RequestExecutor that an ApplicationModule returns from provideHttpClient. Its
 * result type matches the network input that HostResolverFactory and InstrumentServiceFactory cast
 * to.
 */
package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.infrastructure.network.RequestExecutor;

public final class NetworkClientFactory implements javax.inject.Provider {
  /**
   * Kept for every get; no instance is cached, so each call asks the module again.
   */
  private final ApplicationModule module;

  public NetworkClientFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public RequestExecutor get() {
    return proxyProvideNetworkClient(module);
  }

  public static NetworkClientFactory create(ApplicationModule module) {
    return new NetworkClientFactory(module);
  }

  /**
   * The result of provideHttpClient goes through Preconditions.checkNotNullFromProvides.
   */
  public static RequestExecutor proxyProvideNetworkClient(ApplicationModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideHttpClient());
  }
}
