/*
 * Turns a NotificationSettingsInteractor into the NotificationSettingsInteractorInput that the
 * module returns for it, and throws NullPointerException if the module returns null.
 */
package ru.dalretra.android.viper.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.dalretra.android.viper.modules.settings.notifications.NotificationSettingsInteractor;
import ru.dalretra.android.viper.modules.settings.notifications.NotificationSettingsInteractorInput;

public final class NotificationSettingsModule_ProvideNotificationSettingsInteractorInputFactory
    implements Factory<NotificationSettingsInteractorInput> {
  private final NotificationSettingsModule module;

  /**
   * Read on each get, so the interactor's lifetime follows this provider: a cached provider yields
   * one shared interactor, an uncached one a new interactor per call.
   */
  private final Provider<NotificationSettingsInteractor> interactorProvider;

  public NotificationSettingsModule_ProvideNotificationSettingsInteractorInputFactory(
      NotificationSettingsModule module,
      Provider<NotificationSettingsInteractor> interactorProvider) {
    assert module != null;
    this.module = module;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public NotificationSettingsInteractorInput get() {
    // The interactor is fetched before the module method runs, so an exception while creating the
    // interactor surfaces here, before the null check.
    return Preconditions.checkNotNull(
        module.provideNotificationSettingsInteractorInput(interactorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Neither argument is checked for null unless assertions are enabled; a null provider then fails
   * in get.
   */
  public static Factory<NotificationSettingsInteractorInput> create(
      NotificationSettingsModule module,
      Provider<NotificationSettingsInteractor> interactorProvider) {
    return new NotificationSettingsModule_ProvideNotificationSettingsInteractorInputFactory(
        module, interactorProvider);
  }
}
