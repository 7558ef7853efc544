package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.plugins.PluginsFragment;

/**
 * Members injector for PluginsFragment.
 */
public interface PluginsFragmentInjector {
  /**
   * Injects properties into the provided {@link PluginsFragment} instance.
   */
  void inject(PluginsFragment pluginsFragment);
}
