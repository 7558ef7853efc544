/*
 * Yields the Kotlin CoroutineContext that an ApplicationModule returns from provideIoContext, with
 * no other inputs and no caching, so each get goes back to the module.
 */
package ru.dalretra.android.viper.di.modules;

import kotlin.coroutines.CoroutineContext;

public final class CoroutineContextFactory2 implements javax.inject.Provider {
  private final ApplicationModule module;

  public CoroutineContextFactory2(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public CoroutineContext get() {
    return proxyProvideCoroutineContext(module);
  }

  /**
   * Takes the same single module as the constructor, so callers need not use new.
   */
  public static CoroutineContextFactory2 create(ApplicationModule module) {
    return new CoroutineContextFactory2(module);
  }

  /**
   * The result of provideIoContext goes through Preconditions.checkNotNullFromProvides.
   */
  public static CoroutineContext proxyProvideCoroutineContext(ApplicationModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideIoContext());
  }
}
