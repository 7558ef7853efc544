/*
 * Turns a NotificationSettingsPresenter into the NotificationSettingsViewOutput that the module
 * returns for it, and throws NullPointerException if the module returns null.
 */
package ru.dalretra.android.viper.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.dalretra.android.viper.modules.settings.notifications.NotificationSettingsPresenter;
import ru.dalretra.android.viper.modules.settings.notifications.NotificationSettingsViewOutput;

public final class NotificationSettingsModule_ProvideNotificationSettingsViewOutputFactory
    implements Factory<NotificationSettingsViewOutput> {
  private final NotificationSettingsModule module;

  /**
   * Read on each get; with a cached presenter provider, the view output built here wraps the same
   * presenter as the interactor output.
   */
  private final Provider<NotificationSettingsPresenter> presenterProvider;

  public NotificationSettingsModule_ProvideNotificationSettingsViewOutputFactory(
      NotificationSettingsModule module,
      Provider<NotificationSettingsPresenter> presenterProvider) {
    assert module != null;
    this.module = module;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public NotificationSettingsViewOutput get() {
    // Only the module's result is null-checked; the presenter itself is passed through as the
    // provider returns it.
    return Preconditions.checkNotNull(
        module.provideNotificationSettingsViewOutput(presenterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Neither argument is checked for null unless assertions are enabled; a null provider then fails
   * in get.
   */
  public static Factory<NotificationSettingsViewOutput> create(
      NotificationSettingsModule module,
      Provider<NotificationSettingsPresenter> presenterProvider) {
    return new NotificationSettingsModule_ProvideNotificationSettingsViewOutputFactory(
        module, presenterProvider);
  }
}
