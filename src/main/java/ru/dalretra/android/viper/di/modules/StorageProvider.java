package ru.dalretra.android.viper.di.modules;

/**
 * Returns the module's parsing scheduler, typed as io.reactivex.Scheduler, freshly on each get().
 */
public final class StorageProvider implements javax.inject.Provider {
  private final ApplicationModule module;

  public StorageProvider(ApplicationModule module) {
    this.module = module;
  }

  public static StorageProvider create(ApplicationModule module) {
    return new StorageProvider(module);
  }

  public static io.reactivex.Scheduler provideStorage(ApplicationModule instance) {
    // The scheduler passes through Preconditions.checkNotNullFromProvides.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideParsingScheduler());
  }

  @Override
  public io.reactivex.Scheduler get() {
    return provideStorage(module);
  }
}
