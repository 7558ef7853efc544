/*
 * Supplies Preferences straight from the application module with no other inputs. get() delegates
 * to the static method, so both routes run the same module call and non-null check each time.
 */
package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.data.Preferences;

public final class PreferencesProvider implements javax.inject.Provider {
  private final ApplicationModule module;

  public PreferencesProvider(ApplicationModule module) {
    this.module = module;
  }

  public static PreferencesProvider create(ApplicationModule module) {
    return new PreferencesProvider(module);
  }

  /**
   * A null from the module throws NullPointerException.
   */
  public static Preferences providePreferences(ApplicationModule instance) {
    // The value goes through Preconditions.checkNotNullFromProvides before being returned as Preferences.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.providePreferences());
  }

  @Override
  public Preferences get() {
    return providePreferences(module);
  }
}
