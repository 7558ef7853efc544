/*
 * Offers only a static helper that passes a domain Repository to providePluginStore and rejects a
 * null PluginStore with a NullPointerException.
 */
package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.domain.plugin.PluginStore;

public abstract class PluginProviderFactory implements javax.inject.Provider {
  public static PluginStore proxyProvidePlugin(ApplicationModule instance,
      Repository domainModel) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.providePluginStore(domainModel));
  }
}
