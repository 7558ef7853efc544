/*
 * Obtains a FormatRepository from RepositoryModule.provideFormatRepository on every get and throws
 * NullPointerException if the module returns null; nothing is cached between calls.
 */
package ru.dalretra.android.viper.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.dalretra.android.viper.domain.repository.FormatRepository;

public final class RepositoryModule_ProvideFormatRepositoryFactory
    implements Factory<FormatRepository> {
  private final RepositoryModule module;

  public RepositoryModule_ProvideFormatRepositoryFactory(RepositoryModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public FormatRepository get() {
    return Preconditions.checkNotNull(
        module.provideFormatRepository(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * A null module passes unless assertions are enabled, and then fails in get.
   */
  public static Factory<FormatRepository> create(RepositoryModule module) {
    return new RepositoryModule_ProvideFormatRepositoryFactory(module);
  }
}
