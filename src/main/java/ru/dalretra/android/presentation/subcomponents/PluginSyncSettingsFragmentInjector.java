/*
 * Declares one inject method that takes a PluginSyncSettingsFragment.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.pluginconnection.syncsettings.PluginSyncSettingsFragment;

public interface PluginSyncSettingsFragmentInjector {
  void inject(PluginSyncSettingsFragment pluginSyncSettingsFragment);
}
