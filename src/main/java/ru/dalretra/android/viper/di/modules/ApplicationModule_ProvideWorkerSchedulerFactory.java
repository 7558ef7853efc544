/*
 * Supplies a Scheduler by calling ApplicationModule.provideWorkerScheduler on every get and throws
 * NullPointerException on a null result; no instance is kept between calls.
 */
package ru.dalretra.android.viper.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

public final class ApplicationModule_ProvideWorkerSchedulerFactory implements Factory<Scheduler> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideWorkerSchedulerFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Scheduler get() {
    return Preconditions.checkNotNull(
        module.provideWorkerScheduler(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * A null module is caught only when assertions are on; otherwise get throws
   * NullPointerException.
   */
  public static Factory<Scheduler> create(ApplicationModule module) {
    return new ApplicationModule_ProvideWorkerSchedulerFactory(module);
  }
}
