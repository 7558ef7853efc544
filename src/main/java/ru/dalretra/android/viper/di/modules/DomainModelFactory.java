/*
 * Supplies the domain Repository from a CoreModule's provideRepository and calls the module on
 * every get. The create method and the constructor are interchangeable.
 */
package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.domain.model.Repository;

public final class DomainModelFactory implements javax.inject.Provider {
  /**
   * This module is the only input, since provideRepository takes no arguments.
   */
  private final CoreModule component;

  public DomainModelFactory(CoreModule component) {
    this.component = component;
  }

  @Override
  public Repository get() {
    return proxyProvideDomainModel(component);
  }

  public static DomainModelFactory create(CoreModule component) {
    return new DomainModelFactory(component);
  }

  /**
   * The result of provideRepository goes through Preconditions.checkNotNullFromProvides.
   */
  public static Repository proxyProvideDomainModel(CoreModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideRepository());
  }
}
