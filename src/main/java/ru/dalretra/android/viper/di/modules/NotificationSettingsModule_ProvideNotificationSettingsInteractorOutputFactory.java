/*
 * Turns a NotificationSettingsPresenter into the NotificationSettingsInteractorOutput that the
 * module returns for it, and throws NullPointerException if the module returns null.
 */
package ru.dalretra.android.viper.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.dalretra.android.viper.modules.settings.notifications.NotificationSettingsInteractorOutput;
import ru.dalretra.android.viper.modules.settings.notifications.NotificationSettingsPresenter;

public final class NotificationSettingsModule_ProvideNotificationSettingsInteractorOutputFactory
    implements Factory<NotificationSettingsInteractorOutput> {
  private final NotificationSettingsModule module;

  /**
   * Read on every get; if this provider is shared with the view-output factory and cached, the
   * interactor output and the view output wrap the same presenter.
   */
  private final Provider<NotificationSettingsPresenter> presenterProvider;

  public NotificationSettingsModule_ProvideNotificationSettingsInteractorOutputFactory(
      NotificationSettingsModule module,
      Provider<NotificationSettingsPresenter> presenterProvider) {
    assert module != null;
    this.module = module;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public NotificationSettingsInteractorOutput get() {
    // The presenter is obtained first and passed to the module; only the module's return value is
    // null-checked, not the presenter.
    return Preconditions.checkNotNull(
        module.provideNotificationSettingsInteractorOutput(presenterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Neither argument is checked for null unless assertions are enabled; a null provider then fails
   * in get.
   */
  public static Factory<NotificationSettingsInteractorOutput> create(
      NotificationSettingsModule module,
      Provider<NotificationSettingsPresenter> presenterProvider) {
    return new NotificationSettingsModule_ProvideNotificationSettingsInteractorOutputFactory(
        module, presenterProvider);
  }
}
