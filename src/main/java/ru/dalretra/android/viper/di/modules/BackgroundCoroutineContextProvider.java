package ru.dalretra.android.viper.di.modules;

import kotlin.coroutines.CoroutineContext;

/**
 * Supplies the coroutine context the module returns from provideSmsScheduler.
 */
public final class BackgroundCoroutineContextProvider
    implements dc.a_2 {
  private final ApplicationModule module;

  public BackgroundCoroutineContextProvider(ApplicationModule module) {
    this.module = module;
  }

  public static BackgroundCoroutineContextProvider create(ApplicationModule module) {
    return new BackgroundCoroutineContextProvider(module);
  }

  public static CoroutineContext provideBackgroundContext(ApplicationModule instance) {
    // The scheduler context passes through gb.c_2.d, then is cast to CoroutineContext.
    return (CoroutineContext) gb.c_2.d(instance.provideSmsScheduler());
  }

  @Override
  public CoroutineContext get() {
    return provideBackgroundContext(module);
  }
}
