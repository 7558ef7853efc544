/*
 * Provider that turns a PluginEnvironment, obtained from engineProvider, into a
 * PluginEnvironmentFactory by calling the module's createAccountHandlerFactory. The result passes
 * through PluginUtils.checkNotNull.
 */
package ru.dalretra.android.zenplugin;

import inject.PresenterProvider;

import checks.PluginUtils;
import ru.dalretra.mobile.domain.plugin.PluginEnvironment;
import ru.dalretra.mobile.domain.plugin.PluginEnvironmentFactory;

public final class PluginEngineProvider implements PresenterProvider {
  private final ZenPluginModule component;

  private final PresenterProvider engineProvider;

  public PluginEngineProvider(ZenPluginModule component, PresenterProvider engineProvider) {
    this.component = component;
    this.engineProvider = engineProvider;
  }

  public static PluginEngineProvider create(
      ZenPluginModule component, PresenterProvider engineProvider) {
    return new PluginEngineProvider(component, engineProvider);
  }

  public static PluginEnvironmentFactory providePluginEngine(
      ZenPluginModule instance, PluginEnvironment handler) {
    return PluginUtils.checkNotNull(instance.createAccountHandlerFactory(handler));
  }

  @Override
  public PluginEnvironmentFactory get() {
    // engineProvider.get() runs before the module call. A value that is not a PluginEnvironment
    // stops at the cast with ClassCastException, and nothing is cached between calls.
    return providePluginEngine(component, (PluginEnvironment) engineProvider.get());
  }
}
