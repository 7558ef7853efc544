/*
 * Obtains a BudgetRepository from RepositoryModule.provideBudgetRepository on every get and throws
 * NullPointerException if the module returns null; nothing is cached between calls.
 */
package ru.dalretra.android.viper.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.dalretra.android.viper.domain.repository.BudgetRepository;

public final class RepositoryModule_ProvideBudgetRepositoryFactory
    implements Factory<BudgetRepository> {
  private final RepositoryModule module;

  public RepositoryModule_ProvideBudgetRepositoryFactory(RepositoryModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public BudgetRepository get() {
    return Preconditions.checkNotNull(
        module.provideBudgetRepository(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * A null module passes unless assertions are enabled, and then fails in get.
   */
  public static Factory<BudgetRepository> create(RepositoryModule module) {
    return new RepositoryModule_ProvideBudgetRepositoryFactory(module);
  }
}
