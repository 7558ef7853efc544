package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.data.Preferences;
import ru.dalretra.mobile.domain.plugin.PluginPreferences;

/**
 * Supplies PluginPreferences derived from the shared Preferences; the preferences provider is
 * resolved on every get().
 */
public final class PluginPreferencesProvider implements dc.a_2 {
  private final ApplicationModule module;

  private final dc.a_2 preferencesProvider;

  public PluginPreferencesProvider(
      ApplicationModule module, dc.a_2 preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  public static PluginPreferencesProvider create(
      ApplicationModule module, dc.a_2 preferencesProvider) {
    return new PluginPreferencesProvider(module, preferencesProvider);
  }

  public static PluginPreferences providePluginPreferences(
      ApplicationModule instance, Preferences preferences) {
    // The created value goes through gb.c_2.d, then is cast to PluginPreferences.
    return (PluginPreferences) gb.c_2.d(instance.providePluginPreferences(preferences));
  }

  @Override
  public PluginPreferences get() {
    return providePluginPreferences(module, (Preferences) preferencesProvider.get());
  }
}
