package ru.dalretra.android.viper.di.modules;

import android.content.Context;

import ru.dalretra.mobile.data.Preferences;
import ru.dalretra.mobile.data.remoteconfig.RemoteConfigManager;

/**
 * Despite the class name, the object comes from the report module's provideRemoteConfigStore,
 * typed as gh.e_2.
 */
public final class SettingsServiceProvider implements dc.a_2 {
  private final ReportModule component;

  private final dc.a_2 preferencesProvider;

  private final dc.a_2 contextProvider;

  private final dc.a_2 remoteConfigProvider;

  private final dc.a_2 analyticsProvider;

  /**
   * Four dependency providers are kept and resolved only when get() runs, so building this factory
   * triggers no upstream creation.
   */
  public SettingsServiceProvider(
      ReportModule component,
      dc.a_2 preferencesProvider,
      dc.a_2 contextProvider,
      dc.a_2 remoteConfigProvider,
      dc.a_2 analyticsProvider) {
    this.component = component;
    this.preferencesProvider = preferencesProvider;
    this.contextProvider = contextProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.analyticsProvider = analyticsProvider;
  }

  public static SettingsServiceProvider create(
      ReportModule component,
      dc.a_2 preferencesProvider,
      dc.a_2 contextProvider,
      dc.a_2 remoteConfigProvider,
      dc.a_2 analyticsProvider) {
    return new SettingsServiceProvider(
        component, preferencesProvider, contextProvider, remoteConfigProvider, analyticsProvider);
  }

  public static gh.e_2 provideSettingsService(
      ReportModule instance,
      Preferences preferences,
      Context context,
      RemoteConfigManager remoteConfigManager,
      ag.a_2 analyticsTracker) {
    // The store is created from preferences, context, remote config and analytics tracker, then
    // passed through gb.c_2.d and cast.
    return (gh.e_2) gb.c_2.d(
        instance.provideRemoteConfigStore(
            preferences, context, remoteConfigManager, analyticsTracker));
  }

  @Override
  public gh.e_2 get() {
    // Each provider's result is cast to the parameter type in this fixed order; reordering the
    // providers breaks at runtime through a cast.
    return provideSettingsService(
        component,
        (Preferences) preferencesProvider.get(),
        (Context) contextProvider.get(),
        (RemoteConfigManager) remoteConfigProvider.get(),
        (ag.a_2) analyticsProvider.get());
  }
}
