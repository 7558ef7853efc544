/*
 * Supplies UserPreferences built by ApplicationModule.provideUserPreferences from a Preferences
 * instance taken from the injected provider. Each get call resolves that provider and calls the
 * module again, and nothing is cached here.
 */
package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.data.Preferences;
import ru.dalretra.mobile.data.preferences.UserPreferences;

public final class UserPreferencesFactory implements javax.inject.Provider<UserPreferences> {
  private final ApplicationModule module;

  private final javax.inject.Provider<Preferences> provider;

  public UserPreferencesFactory(ApplicationModule module,
      javax.inject.Provider<Preferences> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static UserPreferencesFactory create(ApplicationModule module,
      javax.inject.Provider<Preferences> provider) {
    return new UserPreferencesFactory(module, provider);
  }

  /**
   * This static entry point works without a factory instance. A null result from the module throws
   * instead of being returned.
   */
  public static UserPreferences provideUserPreferences(ApplicationModule module,
      Preferences preferences) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideUserPreferences(preferences));
  }

  @Override
  public UserPreferences get() {
    return provideUserPreferences(module, provider.get());
  }
}
