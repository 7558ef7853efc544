package ru.dalretra.android.viper.di.modules;

import plugins.AnalyticsTracker;

/**
 * Supplies the analytics tracker from the application module on each get call, without caching.
 */
public final class ServiceProviderFactory implements dc.a_2<AnalyticsTracker> {
  private final ApplicationModule module;

  public ServiceProviderFactory(ApplicationModule module) {
    this.module = module;
  }

  public static ServiceProviderFactory create(ApplicationModule module) {
    return new ServiceProviderFactory(module);
  }

  public static AnalyticsTracker provideServiceProvider(ApplicationModule module) {
    return gb.c_2.d(module.provideAnalytics());
  }

  @Override
  public AnalyticsTracker get() {
    return provideServiceProvider(module);
  }
}
