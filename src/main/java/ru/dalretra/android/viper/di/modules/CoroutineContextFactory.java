package ru.dalretra.android.viper.di.modules;

import kotlin.coroutines.CoroutineContext;

/**
 * Supplies the module's main coroutine context, not an IO one, on every get call.
 */
public final class CoroutineContextFactory implements dc.a_2<CoroutineContext> {
  private final ApplicationModule module;

  public CoroutineContextFactory(ApplicationModule module) {
    this.module = module;
  }

  public static CoroutineContextFactory create(ApplicationModule module) {
    return new CoroutineContextFactory(module);
  }

  public static CoroutineContext provideCoroutineContext(ApplicationModule module) {
    return gb.c_2.d(module.provideMainContext());
  }

  @Override
  public CoroutineContext get() {
    return provideCoroutineContext(module);
  }
}
