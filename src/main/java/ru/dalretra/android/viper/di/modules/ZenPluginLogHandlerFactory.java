/*
 * Builds a ZenPluginLogHandler from an Android Context through a CoreModule's
 * provideZenPluginLogHandler. The Context provider is resolved and cast on each get, not at
 * construction.
 */
package ru.dalretra.android.viper.di.modules;

import android.content.Context;

import ru.dalretra.android.zenplugin.ZenPluginLogHandler;

public final class ZenPluginLogHandlerFactory implements javax.inject.Provider {
  private final CoreModule component;

  /**
   * Must yield a Context; any other value fails with ClassCastException in get.
   */
  private final javax.inject.Provider contextProvider;

  public ZenPluginLogHandlerFactory(CoreModule component,
      javax.inject.Provider contextProvider) {
    this.component = component;
    this.contextProvider = contextProvider;
  }

  @Override
  public ZenPluginLogHandler get() {
    return proxyProvideZenPluginLogHandler(component, (Context) contextProvider.get());
  }

  public static ZenPluginLogHandlerFactory create(CoreModule component,
      javax.inject.Provider contextProvider) {
    return new ZenPluginLogHandlerFactory(component, contextProvider);
  }

  /**
   * A null handler from the module throws a NullPointerException through checkNotNullFromProvides.
   */
  public static ZenPluginLogHandler proxyProvideZenPluginLogHandler(CoreModule instance,
      Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideZenPluginLogHandler(context));
  }
}
