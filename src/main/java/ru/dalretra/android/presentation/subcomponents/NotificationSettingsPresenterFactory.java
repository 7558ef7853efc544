/*
 * Supplies a NotificationSettingsActions. get() fetches a NotificationSettingsInteractor from
 * interactorProvider and passes it, with the stored NotificationSettingsModule, to
 * provideNotificationSettingsPresenter. That method calls createNotificationSettingsPresenter and
 * throws a NullPointerException if it returns null.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.notificationsettings.NotificationSettingsInteractor;
import ru.dalretra.mobile.presentation.presenter.notificationsettings.NotificationSettingsActions;

public final class NotificationSettingsPresenterFactory implements PresenterProvider<NotificationSettingsActions> {
  private final NotificationSettingsModule component;

  private final PresenterProvider<NotificationSettingsInteractor> interactorProvider;

  public NotificationSettingsPresenterFactory(NotificationSettingsModule component,
      PresenterProvider<NotificationSettingsInteractor> interactorProvider) {
    this.component = component;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public NotificationSettingsActions get() {
    // The declared result is the NotificationSettingsActions type, so callers only see that type's
    // members, whatever the module builds.
    return provideNotificationSettingsPresenter(component, interactorProvider.get());
  }

  public static NotificationSettingsPresenterFactory create(NotificationSettingsModule component,
      PresenterProvider<NotificationSettingsInteractor> interactorProvider) {
    return new NotificationSettingsPresenterFactory(component, interactorProvider);
  }

  /**
   * Static, so the module method can be invoked with an interactor already in hand, bypassing any
   * provider.
   */
  public static NotificationSettingsActions provideNotificationSettingsPresenter(
      NotificationSettingsModule instance, NotificationSettingsInteractor interactor) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createNotificationSettingsPresenter(interactor));
  }
}
