package ru.dalretra.android.viper.di.modules;

import sync.SyncService;

/**
 * Supplies a SyncService from the module's provideSyncSettings on each get call.
 */
public final class SyncServiceFactory implements javax.inject.Provider<SyncService> {
  private final ApplicationModule module;

  public SyncServiceFactory(ApplicationModule module) {
    this.module = module;
  }

  public static SyncServiceFactory create(ApplicationModule module) {
    return new SyncServiceFactory(module);
  }

  public static SyncService provideSyncService(ApplicationModule module) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideSyncSettings());
  }

  @Override
  public SyncService get() {
    return provideSyncService(module);
  }
}
