package ru.dalretra.android.viper.di.modules;

import plugins.AnalyticsTracker;
import ru.dalretra.mobile.data.preferences.AuthPreferences;
import ru.dalretra.mobile.presentation.presenter.OnboardingAnalyticsDecorator;

/**
 * Builds the OnboardingAnalyticsDecorator from an AnalyticsTracker and AuthPreferences.
 */
public final class OnboardingAnalyticsDecoratorFactory implements dc.a_2 {
  private final ApplicationModule module;

  private final dc.a_2 analyticsProvider;

  private final dc.a_2 preferencesProvider;

  public OnboardingAnalyticsDecoratorFactory(ApplicationModule module,
      dc.a_2 analyticsProvider,
      dc.a_2 preferencesProvider) {
    this.module = module;
    this.analyticsProvider = analyticsProvider;
    this.preferencesProvider = preferencesProvider;
  }

  /**
   * Both providers are resolved on each call. Analytics must come first and preferences second, or
   * the casts fail with ClassCastException.
   */
  @Override
  public OnboardingAnalyticsDecorator get() {
    return proxyProvideOnboardingAnalyticsDecorator(module, (AnalyticsTracker) analyticsProvider.get(), (AuthPreferences) preferencesProvider.get());
  }

  public static OnboardingAnalyticsDecoratorFactory create(ApplicationModule module,
      dc.a_2 analyticsProvider,
      dc.a_2 preferencesProvider) {
    return new OnboardingAnalyticsDecoratorFactory(module, analyticsProvider, preferencesProvider);
  }

  /**
   * Static path with both dependencies already resolved. It delegates to
   * provideOnboardingAnalytics.
   */
  public static OnboardingAnalyticsDecorator proxyProvideOnboardingAnalyticsDecorator(
      ApplicationModule instance, AnalyticsTracker analytics, AuthPreferences preferences) {
    return (OnboardingAnalyticsDecorator) gb.c_2.d(instance.provideOnboardingAnalytics(analytics, preferences));
  }
}
