package ru.dalretra.android.viper.di.modules;

import kotlin.coroutines.CoroutineContext;

/**
 * Provides the coroutine context built by the module's main-handler method; each get() calls the
 * module again rather than caching a result.
 */
public final class DefaultCoroutineContextProvider implements javax.inject.Provider {
  private final ApplicationModule module;

  public DefaultCoroutineContextProvider(ApplicationModule module) {
    this.module = module;
  }

  public static DefaultCoroutineContextProvider create(ApplicationModule module) {
    return new DefaultCoroutineContextProvider(module);
  }

  public static CoroutineContext provideCoroutineContext(ApplicationModule instance) {
    // The call goes through Preconditions.checkNotNullFromProvides, so whatever that check does to the module's
    // return value applies here too.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideMainHandlerContext());
  }

  @Override
  public CoroutineContext get() {
    return provideCoroutineContext(module);
  }
}
