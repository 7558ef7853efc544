/*
 * Returns an RxJava Scheduler taken from an ApplicationModule. Both get and the static proxy end
 * in the same module call, so code that holds only the module can call the proxy without building
 * a factory.
 */
package ru.dalretra.android.viper.di.modules;

/**
 * Exposes the module's provideIoScheduler result, typed as io.reactivex.Scheduler.
 */
public final class ApplicationServiceFactory implements javax.inject.Provider {
  /**
   * The module is kept for the factory's lifetime and consulted again on every get, since no
   * result is cached here.
   */
  private final ApplicationModule module;

  public ApplicationServiceFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public io.reactivex.Scheduler get() {
    return proxyProvideApplicationService(module);
  }

  public static ApplicationServiceFactory create(ApplicationModule module) {
    return new ApplicationServiceFactory(module);
  }

  /**
   * The result of provideIoScheduler goes through Preconditions.checkNotNullFromProvides.
   */
  public static io.reactivex.Scheduler proxyProvideApplicationService(ApplicationModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideIoScheduler());
  }
}
