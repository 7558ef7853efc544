/*
 * Supplies a Scheduler by calling ApplicationModule.provideUiScheduler on every get and throws
 * NullPointerException on a null result; any caching is up to whoever wraps this factory.
 */
package ru.dalretra.android.viper.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

public final class ApplicationModule_ProvideUiSchedulerFactory implements Factory<Scheduler> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideUiSchedulerFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Scheduler get() {
    return Preconditions.checkNotNull(
        module.provideUiScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * A null module passes unless assertions are enabled, and then fails in get.
   */
  public static Factory<Scheduler> create(ApplicationModule module) {
    return new ApplicationModule_ProvideUiSchedulerFactory(module);
  }
}
