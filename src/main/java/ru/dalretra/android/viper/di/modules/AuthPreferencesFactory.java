package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.data.Preferences;
import ru.dalretra.mobile.data.preferences.AuthPreferences;

/**
 * Supplies AuthPreferences built by the module from the Preferences resolved through the provider
 * on each get call.
 */
public final class AuthPreferencesFactory implements dc.a_2<AuthPreferences> {
  private final ApplicationModule module;

  private final dc.a_2<Preferences> provider;

  public AuthPreferencesFactory(ApplicationModule module,
      dc.a_2<Preferences> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static AuthPreferencesFactory create(ApplicationModule module,
      dc.a_2<Preferences> provider) {
    return new AuthPreferencesFactory(module, provider);
  }

  public static AuthPreferences provideAuthPreferences(ApplicationModule module,
      Preferences preferences) {
    return gb.c_2.d(module.provideAuthPreferences(preferences));
  }

  @Override
  public AuthPreferences get() {
    return provideAuthPreferences(module, provider.get());
  }
}
