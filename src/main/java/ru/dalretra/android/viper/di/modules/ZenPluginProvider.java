package ru.dalretra.android.viper.di.modules;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.android.zenplugin.ZenPluginLogHandler;
import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.domain.plugin.PluginBridge;
import ru.dalretra.mobile.presentation.LocalizedStrings;

/**
 * Builds the PluginBridge from six upstream providers; each get() pulls every dependency fresh and
 * calls the module once.
 */
public final class ZenPluginProvider implements dc.a_2 {
  private final ApplicationModule module;

  private final dc.a_2 modelProvider;

  private final dc.a_2 logHandlerProvider;

  private final dc.a_2 contextProvider;

  private final dc.a_2 ioContextProvider;

  private final dc.a_2 viewProvider;

  private final dc.a_2 dataProvider;

  /**
   * Argument order matters: the two coroutine contexts share a type, so swapping contextProvider
   * and ioContextProvider would compile but hand the plugin the wrong context.
   */
  public ZenPluginProvider(
      ApplicationModule module,
      dc.a_2 modelProvider,
      dc.a_2 logHandlerProvider,
      dc.a_2 contextProvider,
      dc.a_2 ioContextProvider,
      dc.a_2 viewProvider,
      dc.a_2 dataProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.logHandlerProvider = logHandlerProvider;
    this.contextProvider = contextProvider;
    this.ioContextProvider = ioContextProvider;
    this.viewProvider = viewProvider;
    this.dataProvider = dataProvider;
  }

  public static ZenPluginProvider create(
      ApplicationModule module,
      dc.a_2 modelProvider,
      dc.a_2 logHandlerProvider,
      dc.a_2 contextProvider,
      dc.a_2 ioContextProvider,
      dc.a_2 viewProvider,
      dc.a_2 dataProvider) {
    return new ZenPluginProvider(
        module,
        modelProvider,
        logHandlerProvider,
        contextProvider,
        ioContextProvider,
        viewProvider,
        dataProvider);
  }

  public static PluginBridge provideZenPlugin(
      ApplicationModule instance,
      Repository modelMain,
      ZenPluginLogHandler log,
      CoroutineContext context,
      CoroutineContext ioContext,
      LocalizedStrings strings,
      eg.d_2 eventBus) {
    // The module's result is passed through gb.c_2.d before the cast to PluginBridge.
    return (PluginBridge) gb.c_2.d(
        instance.provideZenPlugin(modelMain, log, context, ioContext, strings, eventBus));
  }

  @Override
  public PluginBridge get() {
    // The casts assume each provider yields the matching type; a mismatched wiring fails with
    // ClassCastException here, not at construction.
    return provideZenPlugin(
        module,
        (Repository) modelProvider.get(),
        (ZenPluginLogHandler) logHandlerProvider.get(),
        (CoroutineContext) contextProvider.get(),
        (CoroutineContext) ioContextProvider.get(),
        (LocalizedStrings) viewProvider.get(),
        (eg.d_2) dataProvider.get());
  }
}
