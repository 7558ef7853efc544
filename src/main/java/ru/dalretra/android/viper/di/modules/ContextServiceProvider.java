/*
 * Resolves an Android Context from the injected provider, hands it to the module and returns the
 * non-null result. get() repeats both steps on every call, so each call does a fresh Context
 * lookup and a fresh module call.
 */
package ru.dalretra.android.viper.di.modules;

import android.content.Context;

/**
 * Returns the object built by the module's provideAppSecrets from an Android Context, typed as
 * classification.DuplicateTransactionModel.
 */
public final class ContextServiceProvider implements javax.inject.Provider {
  private final ApplicationModule module;

  /**
   * Raw provider whose value get() casts to Context, so any other type fails with
   * ClassCastException before the module is called.
   */
  private final javax.inject.Provider contextProvider;

  public ContextServiceProvider(
      ApplicationModule module, javax.inject.Provider contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static ContextServiceProvider create(
      ApplicationModule module, javax.inject.Provider contextProvider) {
    return new ContextServiceProvider(module, contextProvider);
  }

  public static classification.DuplicateTransactionModel provideContextService(
      ApplicationModule instance, Context context) {
    // The module result passes Preconditions.checkNotNullFromProvides.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideAppSecrets(context));
  }

  @Override
  public classification.DuplicateTransactionModel get() {
    return provideContextService(module, (Context) contextProvider.get());
  }
}
