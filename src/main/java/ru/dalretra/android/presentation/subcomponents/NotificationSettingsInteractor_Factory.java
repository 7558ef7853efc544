/*
 * Creates NotificationSettingsInteractor objects by passing NotificationPreferences, a
 * CoroutineContext and an AnalyticsTracker to
 * NotificationSettingsModule.createNotificationSettingsInteractor. get pulls one value from each
 * provider and calls provideInstance, which is the one place the module is invoked and its result
 * checked.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import inject.PresenterProvider;
import plugins.AnalyticsTracker;
import reportconfig.NotificationPreferences;
import ru.dalretra.mobile.domain.interactor.notificationsettings.NotificationSettingsInteractor;

public final class NotificationSettingsInteractor_Factory implements PresenterProvider<NotificationSettingsInteractor> {
  public NotificationSettingsInteractor_Factory(NotificationSettingsModule module,
      PresenterProvider<NotificationPreferences> accessProvider,
      PresenterProvider<CoroutineContext> contextProvider,
      PresenterProvider<AnalyticsTracker> settingsProvider) {
    this.module = module;
    this.accessProvider = accessProvider;
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
  }

  private final NotificationSettingsModule module;

  /**
   * Supplies the NotificationPreferences value, the first module argument.
   */
  private final PresenterProvider<NotificationPreferences> accessProvider;

  private final PresenterProvider<CoroutineContext> contextProvider;

  /**
   * Holds the AnalyticsTracker provider; its value is the third module argument.
   */
  private final PresenterProvider<AnalyticsTracker> settingsProvider;

  @Override
  public NotificationSettingsInteractor get() {
    // Values are fetched in constructor order and forwarded unchanged. Nothing is stored between
    // calls, so each get asks every provider and the module again.
    return provideInstance(module, accessProvider.get(), contextProvider.get(), settingsProvider.get());
  }

  public static NotificationSettingsInteractor_Factory create(NotificationSettingsModule module,
      PresenterProvider<NotificationPreferences> accessProvider,
      PresenterProvider<CoroutineContext> contextProvider,
      PresenterProvider<AnalyticsTracker> settingsProvider) {
    return new NotificationSettingsInteractor_Factory(module, accessProvider, contextProvider, settingsProvider);
  }

  public static NotificationSettingsInteractor provideInstance(NotificationSettingsModule module,
      NotificationPreferences access, CoroutineContext context, AnalyticsTracker settings) {
    // Rejects a null module result with a NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createNotificationSettingsInteractor(access, context, settings));
  }
}
