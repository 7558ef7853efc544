package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.data.Preferences;
import ru.dalretra.mobile.data.preferences.ReportPreferences;
import ru.dalretra.mobile.domain.model.Repository;

/**
 * Assembles ReportPreferences from the report module using preferences, analytics tracker, event
 * bus and repository.
 */
public final class ReportPreferencesProvider implements dc.a_2 {
  private final ReportModule component;

  private final dc.a_2 preferencesProvider;

  private final dc.a_2 analyticsProvider;

  private final dc.a_2 dataProvider;

  private final dc.a_2 modelProvider;

  /**
   * Providers are only stored here; they are resolved lazily in get(), once per call.
   */
  public ReportPreferencesProvider(
      ReportModule component,
      dc.a_2 preferencesProvider,
      dc.a_2 analyticsProvider,
      dc.a_2 dataProvider,
      dc.a_2 modelProvider) {
    this.component = component;
    this.preferencesProvider = preferencesProvider;
    this.analyticsProvider = analyticsProvider;
    this.dataProvider = dataProvider;
    this.modelProvider = modelProvider;
  }

  public static ReportPreferencesProvider create(
      ReportModule component,
      dc.a_2 preferencesProvider,
      dc.a_2 analyticsProvider,
      dc.a_2 dataProvider,
      dc.a_2 modelProvider) {
    return new ReportPreferencesProvider(
        component, preferencesProvider, analyticsProvider, dataProvider, modelProvider);
  }

  public static ReportPreferences provideReportPreferences(
      ReportModule instance,
      Preferences preferences,
      ag.a_2 analyticsTracker,
      eg.d_2 eventBus,
      Repository repository) {
    // The module's result goes through gb.c_2.d and is cast to ReportPreferences.
    return (ReportPreferences) gb.c_2.d(
        instance.provideReportPreferences(preferences, analyticsTracker, eventBus, repository));
  }

  @Override
  public ReportPreferences get() {
    // The event bus is read from dataProvider and the repository from modelProvider; the casts
    // depend on that wiring.
    return provideReportPreferences(
        component,
        (Preferences) preferencesProvider.get(),
        (ag.a_2) analyticsProvider.get(),
        (eg.d_2) dataProvider.get(),
        (Repository) modelProvider.get());
  }
}
