/*
 * Lets a PreferencePair be injected through ApplicationModule, with no state beyond the module
 * reference.
 */
package ru.dalretra.android.viper.di.modules;

import sources.PreferencePair;

/**
 * Supplies the sync settings from the module's provideSyncSettings on each get call.
 */
public final class SyncServiceFactory implements javax.inject.Provider<PreferencePair> {
  private final ApplicationModule module;

  public SyncServiceFactory(ApplicationModule module) {
    this.module = module;
  }

  public static SyncServiceFactory create(ApplicationModule module) {
    return new SyncServiceFactory(module);
  }

  /**
   * A null from provideSyncSettings throws through checkNotNullFromProvides instead of reaching
   * callers.
   */
  public static PreferencePair provideSyncService(ApplicationModule module) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideSyncSettings());
  }

  @Override
  public PreferencePair get() {
    return provideSyncService(module);
  }
}
