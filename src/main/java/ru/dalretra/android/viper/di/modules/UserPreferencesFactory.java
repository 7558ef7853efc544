package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.data.Preferences;
import ru.dalretra.mobile.data.preferences.UserPreferences;

/**
 * Supplies UserPreferences built by the module from the Preferences resolved through the provider
 * on each get call.
 */
public final class UserPreferencesFactory implements dc.a_2<UserPreferences> {
  private final ApplicationModule module;

  private final dc.a_2<Preferences> provider;

  public UserPreferencesFactory(ApplicationModule module,
      dc.a_2<Preferences> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static UserPreferencesFactory create(ApplicationModule module,
      dc.a_2<Preferences> provider) {
    return new UserPreferencesFactory(module, provider);
  }

  public static UserPreferences provideUserPreferences(ApplicationModule module,
      Preferences preferences) {
    return gb.c_2.d(module.provideUserPreferences(preferences));
  }

  @Override
  public UserPreferences get() {
    return provideUserPreferences(module, provider.get());
  }
}
