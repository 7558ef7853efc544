/*
 * Supplies the CoroutineContext that ApplicationModule.provideMainContext returns, asking the
 * module again on every get call. A null from the module is rejected by checkNotNullFromProvides.
 */
package ru.dalretra.android.viper.di.modules;

import kotlin.coroutines.CoroutineContext;

public final class CoroutineContextFactory implements javax.inject.Provider<CoroutineContext> {
  private final ApplicationModule module;

  public CoroutineContextFactory(ApplicationModule module) {
    this.module = module;
  }

  public static CoroutineContextFactory create(ApplicationModule module) {
    return new CoroutineContextFactory(module);
  }

  public static CoroutineContext provideCoroutineContext(ApplicationModule module) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideMainContext());
  }

  @Override
  public CoroutineContext get() {
    return provideCoroutineContext(module);
  }
}
