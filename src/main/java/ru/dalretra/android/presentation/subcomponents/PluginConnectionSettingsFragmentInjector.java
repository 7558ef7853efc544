/*
 * Declares one inject method that takes a PluginConnectionSettingsFragment as its only parameter.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.pluginconnection.connectionsettings.PluginConnectionSettingsFragment;

public interface PluginConnectionSettingsFragmentInjector {
  void inject(PluginConnectionSettingsFragment pluginConnectionSettingsFragment);
}
