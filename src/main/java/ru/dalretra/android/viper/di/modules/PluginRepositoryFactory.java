/*
 * Returns the PluginRepository from a CoreModule's providePluginRepository. The create method
 * builds the factory, get forwards to the static proxy, and the proxy calls the module.
 */
package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.data.repository.PluginRepository;

public final class PluginRepositoryFactory implements javax.inject.Provider {
  /**
   * The module is the only input and is queried again on each get.
   */
  private final CoreModule component;

  public PluginRepositoryFactory(CoreModule component) {
    this.component = component;
  }

  @Override
  public PluginRepository get() {
    return proxyProvidePluginRepository(component);
  }

  public static PluginRepositoryFactory create(CoreModule component) {
    return new PluginRepositoryFactory(component);
  }

  /**
   * The result of providePluginRepository goes through Preconditions.checkNotNullFromProvides.
   */
  public static PluginRepository proxyProvidePluginRepository(CoreModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.providePluginRepository());
  }
}
