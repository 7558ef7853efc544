/*
 * Builds PluginPreferences from the application module and a Preferences object pulled from
 * another provider. Each get() first resolves Preferences, then calls the module, then null-checks
 * the result, with no caching in between.
 */
package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.data.Preferences;
import ru.dalretra.mobile.domain.plugin.PluginPreferences;

public final class PluginPreferencesProvider implements javax.inject.Provider {
  private final ApplicationModule module;

  /**
   * Raw provider whose value get() casts to Preferences; a different type throws
   * ClassCastException.
   */
  private final javax.inject.Provider preferencesProvider;

  public PluginPreferencesProvider(
      ApplicationModule module, javax.inject.Provider preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  public static PluginPreferencesProvider create(
      ApplicationModule module, javax.inject.Provider preferencesProvider) {
    return new PluginPreferencesProvider(module, preferencesProvider);
  }

  /**
   * A null from the module ends in a NullPointerException.
   */
  public static PluginPreferences providePluginPreferences(
      ApplicationModule instance, Preferences preferences) {
    // The created value goes through Preconditions.checkNotNullFromProvides.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.providePluginPreferences(preferences));
  }

  @Override
  public PluginPreferences get() {
    return providePluginPreferences(module, (Preferences) preferencesProvider.get());
  }
}
