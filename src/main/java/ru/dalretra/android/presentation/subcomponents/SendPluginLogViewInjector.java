package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.sendpluginlog.SendPluginLogFragment;

/**
 * Members injector for SendPluginLogFragment.
 */
public interface SendPluginLogViewInjector {
  /**
   * Injects properties into the provided {@link SendPluginLogFragment} instance.
   */
  void inject(SendPluginLogFragment sendPluginLogFragment);
}
