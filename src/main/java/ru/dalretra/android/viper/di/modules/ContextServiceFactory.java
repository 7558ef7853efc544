package ru.dalretra.android.viper.di.modules;

import android.content.Context;

import remote.RemoteLogger;

/**
 * Builds the RemoteLogger from an Android Context.
 */
public final class ContextServiceFactory implements dc.a_2 {
  private final ApplicationModule module;

  private final dc.a_2 contextProvider;

  public ContextServiceFactory(ApplicationModule module,
      dc.a_2 contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * contextProvider must yield an android.content.Context. The result comes from
   * provideRemoteLogger.
   */
  @Override
  public RemoteLogger get() {
    return proxyProvideContextService(module, (Context) contextProvider.get());
  }

  public static ContextServiceFactory create(ApplicationModule module,
      dc.a_2 contextProvider) {
    return new ContextServiceFactory(module, contextProvider);
  }

  /**
   * Static path with the Context already resolved.
   */
  public static RemoteLogger proxyProvideContextService(ApplicationModule instance,
      Context context) {
    return (RemoteLogger) gb.c_2.d(instance.provideRemoteLogger(context));
  }
}
