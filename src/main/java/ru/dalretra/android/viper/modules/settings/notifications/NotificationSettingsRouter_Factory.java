/*
 * Factory with no dependencies. create always hands out the one shared INSTANCE, while each get()
 * call still builds a new NotificationSettingsRouter.
 */
package ru.dalretra.android.viper.modules.settings.notifications;

import dagger.internal.Factory;

public final class NotificationSettingsRouter_Factory implements Factory<NotificationSettingsRouter> {
  private static final NotificationSettingsRouter_Factory INSTANCE = new NotificationSettingsRouter_Factory();

  @Override
  public NotificationSettingsRouter get() {
    return new NotificationSettingsRouter();
  }

  public static Factory<NotificationSettingsRouter> create() {
    return INSTANCE;
  }
}
