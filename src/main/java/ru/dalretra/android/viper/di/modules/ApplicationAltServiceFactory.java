/*
 * Supplies an RxJava Scheduler by asking an ApplicationModule for its provideBackgroundScheduler
 * result on each request. Both get and the static proxy end in that one module call, and create
 * only wraps the constructor.
 */
package ru.dalretra.android.viper.di.modules;

/**
 * Exposes the module's provideBackgroundScheduler result, typed as io.reactivex.Scheduler.
 */
public final class ApplicationAltServiceFactory implements javax.inject.Provider {
  private final ApplicationModule module;

  public ApplicationAltServiceFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public io.reactivex.Scheduler get() {
    return proxyProvideApplicationAltService(module);
  }

  public static ApplicationAltServiceFactory create(ApplicationModule module) {
    return new ApplicationAltServiceFactory(module);
  }

  /**
   * A null scheduler from the module makes checkNotNullFromProvides throw a NullPointerException.
   */
  public static io.reactivex.Scheduler proxyProvideApplicationAltService(ApplicationModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideBackgroundScheduler());
  }
}
