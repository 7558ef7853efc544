/*
 * Provider that assembles a PluginEnvironment from a ZenPluginModule and five dependency
 * providers. get() resolves each dependency, casts it to the type providePlugin expects and passes
 * all five to the module's createAccountHandler. The result goes through PluginUtils.checkNotNull.
 * The static create and providePlugin methods allow the same wiring without holding an instance.
 */
package ru.dalretra.android.zenplugin;

import inject.PresenterProvider;

import checks.PluginUtils;
import ru.dalretra.mobile.data.Preferences;
import ru.dalretra.mobile.domain.model.ManagedObjectContext;
import ru.dalretra.mobile.domain.model.entity.Connection;
import ru.dalretra.mobile.domain.plugin.PluginAccountHandler;
import ru.dalretra.mobile.domain.plugin.PluginEnvironment;
import ru.dalretra.mobile.domain.plugin.PluginStoreFactory;

public final class PluginProvider implements PresenterProvider {
  private final ZenPluginModule component;

  private final PresenterProvider contextProvider;

  private final PresenterProvider preferencesProvider;

  private final PresenterProvider connectionProvider;

  private final PresenterProvider handlerProvider;

  private final PresenterProvider pluginArgProvider;



  /**
   * Parameters follow the argument order of providePlugin (context, store factory, preferences,
   * connection, callback), not the order the fields are declared in. Swapping two providers would
   * only show up as a ClassCastException in get().
   */
  public PluginProvider(
      ZenPluginModule component,
      PresenterProvider contextProvider,
      PresenterProvider pluginArgProvider,
      PresenterProvider preferencesProvider,
      PresenterProvider connectionProvider,
      PresenterProvider handlerProvider) {
    this.component = component;
    this.contextProvider = contextProvider;
    this.pluginArgProvider = pluginArgProvider;
    this.preferencesProvider = preferencesProvider;
    this.connectionProvider = connectionProvider;
    this.handlerProvider = handlerProvider;
  }

  public static PluginProvider create(
      ZenPluginModule component,
      PresenterProvider contextProvider,
      PresenterProvider pluginArgProvider,
      PresenterProvider preferencesProvider,
      PresenterProvider connectionProvider,
      PresenterProvider handlerProvider) {
    return new PluginProvider(
        component,
        contextProvider,
        pluginArgProvider,
        preferencesProvider,
        connectionProvider,
        handlerProvider);
  }

  public static PluginEnvironment providePlugin(
      ZenPluginModule instance,
      ManagedObjectContext parentContext,
      PluginStoreFactory provider,
      Preferences preferences,
      Connection connection,
      PluginAccountHandler.AccountSyncCallback handler) {
    return PluginUtils.checkNotNull(instance.createAccountHandler(parentContext, provider, preferences, connection, handler));
  }

  @Override
  public PluginEnvironment get() {
    // Providers are resolved left to right on each call, context first and callback last. Each
    // cast must match, or get() throws before the module is reached.
    return providePlugin(
        component,
        (ManagedObjectContext) contextProvider.get(),
        (PluginStoreFactory) pluginArgProvider.get(),
        (Preferences) preferencesProvider.get(),
        (Connection) connectionProvider.get(),
        (PluginAccountHandler.AccountSyncCallback) handlerProvider.get());
  }
}
