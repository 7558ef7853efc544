/*
 * Supplies the AnalyticsTracker that ApplicationModule.provideAnalytics returns. Each get call
 * asks the module again, and a null result throws through checkNotNullFromProvides.
 */
package ru.dalretra.android.viper.di.modules;

import plugins.AnalyticsTracker;

public final class ServiceProviderFactory implements javax.inject.Provider<AnalyticsTracker> {
  private final ApplicationModule module;

  public ServiceProviderFactory(ApplicationModule module) {
    this.module = module;
  }

  public static ServiceProviderFactory create(ApplicationModule module) {
    return new ServiceProviderFactory(module);
  }

  public static AnalyticsTracker provideServiceProvider(ApplicationModule module) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideAnalytics());
  }

  @Override
  public AnalyticsTracker get() {
    return provideServiceProvider(module);
  }
}
