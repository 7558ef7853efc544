/*
 * Builds an OnboardingAnalyticsDecorator from an AnalyticsTracker and AuthPreferences. get
 * resolves the tracker first and the preferences second, casts both, and passes them to
 * provideOnboardingAnalytics through the static proxy.
 */
package ru.dalretra.android.viper.di.modules;

import plugins.AnalyticsTracker;
import ru.dalretra.mobile.data.preferences.AuthPreferences;
import ru.dalretra.mobile.presentation.presenter.OnboardingAnalyticsDecorator;

public final class OnboardingAnalyticsDecoratorFactory implements javax.inject.Provider {
  private final ApplicationModule module;

  /**
   * Must yield an AnalyticsTracker; any other value fails at the cast in get.
   */
  private final javax.inject.Provider analyticsProvider;

  /**
   * Must yield AuthPreferences, which are passed as the second module argument.
   */
  private final javax.inject.Provider preferencesProvider;

  public OnboardingAnalyticsDecoratorFactory(ApplicationModule module,
      javax.inject.Provider analyticsProvider,
      javax.inject.Provider preferencesProvider) {
    this.module = module;
    this.analyticsProvider = analyticsProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public OnboardingAnalyticsDecorator get() {
    return proxyProvideOnboardingAnalyticsDecorator(module, (AnalyticsTracker) analyticsProvider.get(), (AuthPreferences) preferencesProvider.get());
  }

  public static OnboardingAnalyticsDecoratorFactory create(ApplicationModule module,
      javax.inject.Provider analyticsProvider,
      javax.inject.Provider preferencesProvider) {
    return new OnboardingAnalyticsDecoratorFactory(module, analyticsProvider, preferencesProvider);
  }

  /**
   * Static route for callers that already have both values; a null decorator from the module
   * throws a NullPointerException.
   */
  public static OnboardingAnalyticsDecorator proxyProvideOnboardingAnalyticsDecorator(
      ApplicationModule instance, AnalyticsTracker analytics, AuthPreferences preferences) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideOnboardingAnalytics(analytics, preferences));
  }
}
