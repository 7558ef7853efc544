/*
 * Supplies a UserActivationManager. get() draws a Repository, Preferences and AnalyticsTracker
 * from its three providers. The static provide method passes them, with the UserModule, to
 * createUserActivationManager and throws a NullPointerException if the module returns null.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import plugins.AnalyticsTracker;
import ru.dalretra.mobile.data.Preferences;
import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.domain.service.user.UserActivationManager;

public final class UserServiceFactory implements PresenterProvider<UserActivationManager> {
  private final UserModule component;

  private final PresenterProvider<Repository> modelProvider;

  private final PresenterProvider<Preferences> preferencesProvider;

  /**
   * timeProvider holds the AnalyticsTracker provider; its value is the third module argument,
   * named analyticsTracker in provideUserService.
   */
  private final PresenterProvider<AnalyticsTracker> timeProvider;

  public UserServiceFactory(UserModule component, PresenterProvider<Repository> modelProvider,
      PresenterProvider<Preferences> preferencesProvider,
      PresenterProvider<AnalyticsTracker> timeProvider) {
    this.component = component;
    this.modelProvider = modelProvider;
    this.preferencesProvider = preferencesProvider;
    this.timeProvider = timeProvider;
  }

  @Override
  public UserActivationManager get() {
    // Each call queries all three providers in model, preferences, timeProvider order, then calls
    // the module again.
    return provideUserService(component, modelProvider.get(), preferencesProvider.get(), timeProvider.get());
  }

  public static UserServiceFactory create(UserModule component,
      PresenterProvider<Repository> modelProvider,
      PresenterProvider<Preferences> preferencesProvider,
      PresenterProvider<AnalyticsTracker> timeProvider) {
    return new UserServiceFactory(component, modelProvider, preferencesProvider, timeProvider);
  }

  public static UserActivationManager provideUserService(UserModule instance, Repository model,
      Preferences preferences, AnalyticsTracker analyticsTracker) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createUserActivationManager(model, preferences, analyticsTracker));
  }
}
