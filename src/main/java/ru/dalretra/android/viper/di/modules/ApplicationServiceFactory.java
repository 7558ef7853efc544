package ru.dalretra.android.viper.di.modules;

/**
 * Exposes the module's provideIoScheduler result, typed as scheduling.Scheduler.
 */
public final class ApplicationServiceFactory implements javax.inject.Provider {
  private final ApplicationModule module;

  public ApplicationServiceFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public scheduling.Scheduler get() {
    return proxyProvideApplicationService(module);
  }

  public static ApplicationServiceFactory create(ApplicationModule module) {
    return new ApplicationServiceFactory(module);
  }

  /**
   * The result of provideIoScheduler goes through Preconditions.checkNotNullFromProvides and is then cast to scheduling.Scheduler.
   */
  public static scheduling.Scheduler proxyProvideApplicationService(ApplicationModule instance) {
    return (scheduling.Scheduler) dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideIoScheduler());
  }
}
