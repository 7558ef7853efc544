/*
 * Assembles a NotificationPreferences object through the report module from four inputs:
 * Preferences, an Android Context, a RemoteConfigManager and an AnalyticsTracker. get() resolves
 * them from their providers left to right, casts each and passes them on. The result is
 * null-checked and not cached, so every call builds again through the module.
 */
package ru.dalretra.android.viper.di.modules;

import android.content.Context;

import ru.dalretra.mobile.data.Preferences;
import ru.dalretra.mobile.data.remoteconfig.RemoteConfigManager;

/**
 * Despite the class name, the object comes from the report module's provideRemoteConfigStore,
 * typed as reportconfig.NotificationPreferences.
 */
public final class SettingsServiceProvider implements javax.inject.Provider {
  private final ReportModule component;

  private final javax.inject.Provider preferencesProvider;

  private final javax.inject.Provider contextProvider;

  /**
   * Its value is cast to RemoteConfigManager in get() and becomes the third module argument.
   */
  private final javax.inject.Provider remoteConfigProvider;

  /**
   * Its value is cast to plugins.AnalyticsTracker, the last argument.
   */
  private final javax.inject.Provider analyticsProvider;

  public SettingsServiceProvider(
      ReportModule component,
      javax.inject.Provider preferencesProvider,
      javax.inject.Provider contextProvider,
      javax.inject.Provider remoteConfigProvider,
      javax.inject.Provider analyticsProvider) {
    this.component = component;
    this.preferencesProvider = preferencesProvider;
    this.contextProvider = contextProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * The four raw providers are positional. Passing them in another order still compiles, but get()
   * then throws ClassCastException on the mismatched cast.
   */
  public static SettingsServiceProvider create(
      ReportModule component,
      javax.inject.Provider preferencesProvider,
      javax.inject.Provider contextProvider,
      javax.inject.Provider remoteConfigProvider,
      javax.inject.Provider analyticsProvider) {
    return new SettingsServiceProvider(
        component, preferencesProvider, contextProvider, remoteConfigProvider, analyticsProvider);
  }

  /**
   * A null store from the module makes checkNotNullFromProvides throw NullPointerException.
   */
  public static reportconfig.NotificationPreferences provideSettingsService(
      ReportModule instance,
      Preferences preferences,
      Context context,
      RemoteConfigManager remoteConfigManager,
      plugins.AnalyticsTracker analyticsTracker) {
    // The store is created from preferences, context, remote config and analytics tracker, then
    // passed through Preconditions.checkNotNullFromProvides.
    return dagger.internal.Preconditions.checkNotNullFromProvides(
        instance.provideRemoteConfigStore(
            preferences, context, remoteConfigManager, analyticsTracker));
  }

  @Override
  public reportconfig.NotificationPreferences get() {
    // Arguments are evaluated left to right, so preferencesProvider is called first and
    // analyticsProvider last. A provider that throws stops the later ones from running.
    return provideSettingsService(
        component,
        (Preferences) preferencesProvider.get(),
        (Context) contextProvider.get(),
        (RemoteConfigManager) remoteConfigProvider.get(),
        (plugins.AnalyticsTracker) analyticsProvider.get());
  }
}
