/*
 * Supplies a Scheduler by calling ApplicationModule.provideSMSScheduler on every get and throws
 * NullPointerException if the module returns null; nothing is cached here.
 */
package ru.dalretra.android.viper.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

public final class ApplicationModule_ProvideSMSSchedulerFactory implements Factory<Scheduler> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideSMSSchedulerFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Scheduler get() {
    return Preconditions.checkNotNull(
        module.provideSMSScheduler(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as the constructor; a null module is caught by the assert only when assertions are
   * enabled, and otherwise fails later in get.
   */
  public static Factory<Scheduler> create(ApplicationModule module) {
    return new ApplicationModule_ProvideSMSSchedulerFactory(module);
  }
}
