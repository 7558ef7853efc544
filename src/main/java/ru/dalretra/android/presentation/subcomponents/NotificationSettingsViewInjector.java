/*
 * Declares a single injection entry point that takes a NotificationSettingsView.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.settings.notificationsettings.NotificationSettingsView;

public interface NotificationSettingsViewInjector {
  void inject(NotificationSettingsView view);
}
