/*
 * Declares one inject method that takes a PluginAccountImportActivity as its target.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.pluginconnection.accountimport.PluginAccountImportActivity;

public interface PluginAccountImportActivityInjector {
  void inject(PluginAccountImportActivity target);
}
