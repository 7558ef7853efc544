/*
 * Supplies a kotlin CoroutineContext built by the application module's provideSmsScheduler. The
 * instance get() and the static provideBackgroundContext follow the same path, and nothing is
 * cached, so each get() asks the module again.
 */
package ru.dalretra.android.viper.di.modules;

import kotlin.coroutines.CoroutineContext;

public final class BackgroundCoroutineContextProvider
    implements javax.inject.Provider {
  private final ApplicationModule module;

  public BackgroundCoroutineContextProvider(ApplicationModule module) {
    this.module = module;
  }

  public static BackgroundCoroutineContextProvider create(ApplicationModule module) {
    return new BackgroundCoroutineContextProvider(module);
  }

  /**
   * A null result from the module makes checkNotNullFromProvides throw a NullPointerException
   * instead of returning.
   */
  public static CoroutineContext provideBackgroundContext(ApplicationModule instance) {
    // The scheduler context passes through Preconditions.checkNotNullFromProvides.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideSmsScheduler());
  }

  @Override
  public CoroutineContext get() {
    return provideBackgroundContext(module);
  }
}
