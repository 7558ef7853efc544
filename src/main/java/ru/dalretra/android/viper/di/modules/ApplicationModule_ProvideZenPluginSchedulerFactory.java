/*
 * Supplies a Scheduler by calling ApplicationModule.provideZenPluginScheduler on every get and
 * throws NullPointerException if the module returns null; no instance is kept between calls.
 */
package ru.dalretra.android.viper.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

public final class ApplicationModule_ProvideZenPluginSchedulerFactory
    implements Factory<Scheduler> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideZenPluginSchedulerFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Scheduler get() {
    return Preconditions.checkNotNull(
        module.provideZenPluginScheduler(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * A null module is caught only when assertions are on; otherwise get fails.
   */
  public static Factory<Scheduler> create(ApplicationModule module) {
    return new ApplicationModule_ProvideZenPluginSchedulerFactory(module);
  }
}
