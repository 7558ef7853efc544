package ru.dalretra.android.viper.di.modules;

import android.content.Context;

/**
 * Returns the object built by the module's provideAppSecrets from an Android Context, typed as
 * qg.a_2.
 */
public final class ContextServiceProvider implements dc.a_2 {
  private final ApplicationModule module;

  private final dc.a_2 contextProvider;

  public ContextServiceProvider(
      ApplicationModule module, dc.a_2 contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static ContextServiceProvider create(
      ApplicationModule module, dc.a_2 contextProvider) {
    return new ContextServiceProvider(module, contextProvider);
  }

  public static qg.a_2 provideContextService(
      ApplicationModule instance, Context context) {
    // The module result passes gb.c_2.d before the cast to qg.a_2.
    return (qg.a_2) gb.c_2.d(instance.provideAppSecrets(context));
  }

  @Override
  public qg.a_2 get() {
    return provideContextService(module, (Context) contextProvider.get());
  }
}
