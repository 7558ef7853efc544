/*
 * Supplies AuthPreferences built by ApplicationModule.provideAuthPreferences from a Preferences
 * instance taken from the injected provider. Each get call resolves that provider and calls the
 * module again, and nothing is cached here.
 */
package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.data.Preferences;
import ru.dalretra.mobile.data.preferences.AuthPreferences;

public final class AuthPreferencesFactory implements javax.inject.Provider<AuthPreferences> {
  private final ApplicationModule module;

  private final javax.inject.Provider<Preferences> provider;

  public AuthPreferencesFactory(ApplicationModule module,
      javax.inject.Provider<Preferences> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static AuthPreferencesFactory create(ApplicationModule module,
      javax.inject.Provider<Preferences> provider) {
    return new AuthPreferencesFactory(module, provider);
  }

  /**
   * This static entry point works without a factory instance. A null result from the module throws
   * instead of being returned.
   */
  public static AuthPreferences provideAuthPreferences(ApplicationModule module,
      Preferences preferences) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideAuthPreferences(preferences));
  }

  @Override
  public AuthPreferences get() {
    return provideAuthPreferences(module, provider.get());
  }
}
