/*
 * Supplies the RxJava Scheduler that ApplicationModule.provideMainScheduler returns. Each get call
 * asks the module again, and a null result throws through checkNotNullFromProvides.
 */
package ru.dalretra.android.viper.di.modules;

import io.reactivex.Scheduler;

public final class SmartBudgetStoreFactory implements javax.inject.Provider<Scheduler> {
  private final ApplicationModule module;

  public SmartBudgetStoreFactory(ApplicationModule module) {
    this.module = module;
  }

  public static SmartBudgetStoreFactory create(ApplicationModule module) {
    return new SmartBudgetStoreFactory(module);
  }

  public static Scheduler provideSmartBudgetStore(ApplicationModule module) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideMainScheduler());
  }

  @Override
  public Scheduler get() {
    return provideSmartBudgetStore(module);
  }
}
