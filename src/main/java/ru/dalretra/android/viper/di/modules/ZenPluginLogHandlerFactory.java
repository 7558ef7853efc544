package ru.dalretra.android.viper.di.modules;

import android.content.Context;

import ru.dalretra.android.zenplugin.ZenPluginLogHandler;

/**
 * Builds the ZenPluginLogHandler from an Android Context.
 */
public final class ZenPluginLogHandlerFactory implements dc.a_2 {
  private final CoreModule component;

  private final dc.a_2 contextProvider;

  public ZenPluginLogHandlerFactory(CoreModule component,
      dc.a_2 contextProvider) {
    this.component = component;
    this.contextProvider = contextProvider;
  }

  /**
   * contextProvider is resolved on each call. It must yield an android.content.Context, not a
   * CoroutineContext, despite the shared field name used in other factories.
   */
  @Override
  public ZenPluginLogHandler get() {
    return proxyProvideZenPluginLogHandler(component, (Context) contextProvider.get());
  }

  public static ZenPluginLogHandlerFactory create(CoreModule component,
      dc.a_2 contextProvider) {
    return new ZenPluginLogHandlerFactory(component, contextProvider);
  }

  /**
   * Static path with the Context already resolved.
   */
  public static ZenPluginLogHandler proxyProvideZenPluginLogHandler(CoreModule instance,
      Context context) {
    return (ZenPluginLogHandler) gb.c_2.d(instance.provideZenPluginLogHandler(context));
  }
}
