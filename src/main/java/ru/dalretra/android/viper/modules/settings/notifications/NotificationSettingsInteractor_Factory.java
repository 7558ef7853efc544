/*
 * Builds a NotificationSettingsInteractor on each get() call, taking the NotificationPreferences
 * from the stored provider at that moment rather than at construction. The static create method
 * just wraps the constructor. The provider's non-null check runs only when Java assertions are
 * enabled.
 */
package ru.dalretra.android.viper.modules.settings.notifications;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.dalretra.android.viper.data.preferences.NotificationPreferences;

public final class NotificationSettingsInteractor_Factory implements Factory<NotificationSettingsInteractor> {
  private final Provider<NotificationPreferences> notificationPreferencesProvider;

  public NotificationSettingsInteractor_Factory(
      Provider<NotificationPreferences> notificationPreferencesProvider) {
    assert notificationPreferencesProvider != null;
    this.notificationPreferencesProvider = notificationPreferencesProvider;
  }

  @Override
  public NotificationSettingsInteractor get() {
    return new NotificationSettingsInteractor(notificationPreferencesProvider.get());
  }

  public static Factory<NotificationSettingsInteractor> create(
      Provider<NotificationPreferences> notificationPreferencesProvider) {
    return new NotificationSettingsInteractor_Factory(notificationPreferencesProvider);
  }
}
