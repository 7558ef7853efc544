/*
 * Builds a RemoteConfigManager from the application module, a Preferences value and a DalreTraAPI
 * value. get() resolves Preferences before the API because Java evaluates arguments left to right,
 * then the module builds the manager and the result is null-checked.
 */
package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.data.Preferences;
import ru.dalretra.mobile.data.remoteconfig.RemoteConfigManager;
import ru.dalretra.mobile.data.repository.DalreTraAPI;

/**
 * Creates the RemoteConfigManager from preferences and the DalreTraAPI; both are fetched from
 * their providers on each get().
 */
public final class RemoteConfigManagerProvider implements javax.inject.Provider {
  private final ApplicationModule module;

  /**
   * Its value is cast to Preferences in get(); a mismatch throws ClassCastException.
   */
  private final javax.inject.Provider preferencesProvider;

  /**
   * Its value is cast to DalreTraAPI and is resolved after preferencesProvider on each get().
   */
  private final javax.inject.Provider apiProvider;

  public RemoteConfigManagerProvider(
      ApplicationModule module,
      javax.inject.Provider preferencesProvider,
      javax.inject.Provider apiProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
    this.apiProvider = apiProvider;
  }

  public static RemoteConfigManagerProvider create(
      ApplicationModule module,
      javax.inject.Provider preferencesProvider,
      javax.inject.Provider apiProvider) {
    return new RemoteConfigManagerProvider(module, preferencesProvider, apiProvider);
  }

  /**
   * A null from provideRemoteConfigManager becomes a NullPointerException.
   */
  public static RemoteConfigManager provideRemoteConfigManager(
      ApplicationModule instance, Preferences preferences, DalreTraAPI api) {
    // The manager passes through Preconditions.checkNotNullFromProvides.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideRemoteConfigManager(preferences, api));
  }

  @Override
  public RemoteConfigManager get() {
    return provideRemoteConfigManager(
        module, (Preferences) preferencesProvider.get(), (DalreTraAPI) apiProvider.get());
  }
}
