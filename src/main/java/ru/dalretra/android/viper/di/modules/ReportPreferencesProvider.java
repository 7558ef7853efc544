/*
 * Produces ReportPreferences from the report module and four dependencies held as raw providers:
 * Preferences, an AnalyticsTracker, an EventBus and a Repository. get() pulls each one in
 * constructor order, casts it, passes all four to provideReportPreferences and null-checks the
 * result. Nothing is cached, so every get() repeats the lookups.
 */
package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.data.Preferences;
import ru.dalretra.mobile.data.preferences.ReportPreferences;
import ru.dalretra.mobile.domain.model.Repository;

public final class ReportPreferencesProvider implements javax.inject.Provider {
  private final ReportModule component;

  private final javax.inject.Provider preferencesProvider;

  /**
   * Supplies the plugins.AnalyticsTracker argument.
   */
  private final javax.inject.Provider analyticsProvider;

  /**
   * Its value is cast to app.changes.EventBus and fills the eventBus argument.
   */
  private final javax.inject.Provider dataProvider;

  /**
   * Its value is cast to Repository, the fourth module argument.
   */
  private final javax.inject.Provider modelProvider;

  public ReportPreferencesProvider(
      ReportModule component,
      javax.inject.Provider preferencesProvider,
      javax.inject.Provider analyticsProvider,
      javax.inject.Provider dataProvider,
      javax.inject.Provider modelProvider) {
    this.component = component;
    this.preferencesProvider = preferencesProvider;
    this.analyticsProvider = analyticsProvider;
    this.dataProvider = dataProvider;
    this.modelProvider = modelProvider;
  }

  /**
   * Argument order must match the constructor. The four providers are raw, so a swap still
   * compiles and only fails with ClassCastException inside get().
   */
  public static ReportPreferencesProvider create(
      ReportModule component,
      javax.inject.Provider preferencesProvider,
      javax.inject.Provider analyticsProvider,
      javax.inject.Provider dataProvider,
      javax.inject.Provider modelProvider) {
    return new ReportPreferencesProvider(
        component, preferencesProvider, analyticsProvider, dataProvider, modelProvider);
  }

  public static ReportPreferences provideReportPreferences(
      ReportModule instance,
      Preferences preferences,
      plugins.AnalyticsTracker analyticsTracker,
      app.changes.EventBus eventBus,
      Repository repository) {
    // The module's result goes through Preconditions.checkNotNullFromProvides.
    return dagger.internal.Preconditions.checkNotNullFromProvides(
        instance.provideReportPreferences(preferences, analyticsTracker, eventBus, repository));
  }

  @Override
  public ReportPreferences get() {
    return provideReportPreferences(
        component,
        (Preferences) preferencesProvider.get(),
        (plugins.AnalyticsTracker) analyticsProvider.get(),
        (app.changes.EventBus) dataProvider.get(),
        (Repository) modelProvider.get());
  }
}
