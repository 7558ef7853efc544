/*
 * Obtains a PluginConnectionRepository from RepositoryModule.providePluginConnectionRepository on
 * every get and throws NullPointerException if the module returns null; nothing is cached between
 * calls.
 */
package ru.dalretra.android.viper.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.dalretra.android.viper.domain.repository.PluginConnectionRepository;

public final class RepositoryModule_ProvidePluginConnectionRepositoryFactory
    implements Factory<PluginConnectionRepository> {
  private final RepositoryModule module;

  public RepositoryModule_ProvidePluginConnectionRepositoryFactory(RepositoryModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public PluginConnectionRepository get() {
    return Preconditions.checkNotNull(
        module.providePluginConnectionRepository(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * A null module passes unless assertions are enabled, and then fails in get.
   */
  public static Factory<PluginConnectionRepository> create(RepositoryModule module) {
    return new RepositoryModule_ProvidePluginConnectionRepositoryFactory(module);
  }
}
