/*
 * Obtains a NotificationSettingsPresenter from the module on every get and throws
 * NullPointerException if the module returns null. Because nothing is cached here, sharing one
 * presenter between the view and interactor outputs depends on how this factory is wrapped.
 */
package ru.dalretra.android.viper.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.dalretra.android.viper.modules.settings.notifications.NotificationSettingsPresenter;

public final class NotificationSettingsModule_ProvideNotificationSettingsPresenterFactory
    implements Factory<NotificationSettingsPresenter> {
  private final NotificationSettingsModule module;

  public NotificationSettingsModule_ProvideNotificationSettingsPresenterFactory(
      NotificationSettingsModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public NotificationSettingsPresenter get() {
    return Preconditions.checkNotNull(
        module.provideNotificationSettingsPresenter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * A null module passes unless assertions are enabled, and then fails in get.
   */
  public static Factory<NotificationSettingsPresenter> create(NotificationSettingsModule module) {
    return new NotificationSettingsModule_ProvideNotificationSettingsPresenterFactory(module);
  }
}
