/*
 * Provider that holds a ZenPluginModule and, on every get(), asks it for createPluginDataService()
 * through the static provideCoreComponent. The result passes through PluginUtils.checkNotNull, and
 * nothing is cached, so each call reaches the module again.
 */
package ru.dalretra.android.zenplugin;

import inject.PresenterProvider;

import checks.PluginUtils;

public final class CoreComponentProvider implements PresenterProvider {
  private final ZenPluginModule component;

  public CoreComponentProvider(ZenPluginModule component) {
    this.component = component;
  }

  public static CoreComponentProvider create(ZenPluginModule component) {
    return new CoreComponentProvider(component);
  }

  public static PluginAccountMapper provideCoreComponent(ZenPluginModule instance) {
    return PluginUtils.checkNotNull(instance.createPluginDataService());
  }

  @Override
  public PluginAccountMapper get() {
    return provideCoreComponent(component);
  }
}
