/*
 * Builds the PluginBridge through the application module's providePluginBridge from six values,
 * each held behind a raw provider: a Repository, a ZenPluginLogHandler, two CoroutineContexts,
 * LocalizedStrings and an EventBus. get() resolves them left to right in field order, casts each
 * and passes them on. The bridge is null-checked and not cached, so every get() repeats all six
 * lookups.
 */
package ru.dalretra.android.viper.di.modules;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.android.zenplugin.ZenPluginLogHandler;
import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.domain.plugin.PluginBridge;
import ru.dalretra.mobile.presentation.LocalizedStrings;

public final class ZenPluginProvider implements javax.inject.Provider {
  private final ApplicationModule module;

  private final javax.inject.Provider modelProvider;

  private final javax.inject.Provider logHandlerProvider;

  /**
   * Supplies the first CoroutineContext, bound to the context parameter.
   */
  private final javax.inject.Provider contextProvider;

  /**
   * Supplies the second CoroutineContext, bound to ioContext. Both casts are to CoroutineContext,
   * so swapping this with contextProvider compiles and casts cleanly but feeds each context to the
   * wrong parameter.
   */
  private final javax.inject.Provider ioContextProvider;

  /**
   * Its value is cast to LocalizedStrings, not to a view type.
   */
  private final javax.inject.Provider viewProvider;

  /**
   * Its value is cast to app.changes.EventBus, the last argument.
   */
  private final javax.inject.Provider dataProvider;

  public ZenPluginProvider(
      ApplicationModule module,
      javax.inject.Provider modelProvider,
      javax.inject.Provider logHandlerProvider,
      javax.inject.Provider contextProvider,
      javax.inject.Provider ioContextProvider,
      javax.inject.Provider viewProvider,
      javax.inject.Provider dataProvider) {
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
      javax.inject.Provider modelProvider,
      javax.inject.Provider logHandlerProvider,
      javax.inject.Provider contextProvider,
      javax.inject.Provider ioContextProvider,
      javax.inject.Provider viewProvider,
      javax.inject.Provider dataProvider) {
    return new ZenPluginProvider(
        module,
        modelProvider,
        logHandlerProvider,
        contextProvider,
        ioContextProvider,
        viewProvider,
        dataProvider);
  }

  /**
   * A null bridge from the module makes checkNotNullFromProvides throw NullPointerException.
   */
  public static PluginBridge provideZenPlugin(
      ApplicationModule instance,
      Repository modelMain,
      ZenPluginLogHandler log,
      CoroutineContext context,
      CoroutineContext ioContext,
      LocalizedStrings strings,
      app.changes.EventBus eventBus) {
    // The module's result is passed through Preconditions.checkNotNullFromProvides.
    return dagger.internal.Preconditions.checkNotNullFromProvides(
        instance.providePluginBridge(modelMain, log, context, ioContext, strings, eventBus));
  }

  @Override
  public PluginBridge get() {
    return provideZenPlugin(
        module,
        (Repository) modelProvider.get(),
        (ZenPluginLogHandler) logHandlerProvider.get(),
        (CoroutineContext) contextProvider.get(),
        (CoroutineContext) ioContextProvider.get(),
        (LocalizedStrings) viewProvider.get(),
        (app.changes.EventBus) dataProvider.get());
  }
}
