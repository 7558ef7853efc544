/*
 * Builds a RemoteLogger from an ApplicationModule and an Android Context. The Context comes from a
 * second provider that is resolved only when get runs and is then passed to provideRemoteLogger.
 */
package ru.dalretra.android.viper.di.modules;

import android.content.Context;

import logging.RemoteLogger;

public final class ContextServiceFactory implements javax.inject.Provider {
  private final ApplicationModule module;

  /**
   * Raw provider, so get casts its result to Context; a provider of any other type fails there
   * with ClassCastException.
   */
  private final javax.inject.Provider contextProvider;

  public ContextServiceFactory(ApplicationModule module,
      javax.inject.Provider contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public RemoteLogger get() {
    return proxyProvideContextService(module, (Context) contextProvider.get());
  }

  public static ContextServiceFactory create(ApplicationModule module,
      javax.inject.Provider contextProvider) {
    return new ContextServiceFactory(module, contextProvider);
  }

  /**
   * A null logger from provideRemoteLogger raises a NullPointerException through
   * checkNotNullFromProvides.
   */
  public static RemoteLogger proxyProvideContextService(ApplicationModule instance,
      Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideRemoteLogger(context));
  }
}
