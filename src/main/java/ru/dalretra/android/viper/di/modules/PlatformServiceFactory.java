/*
 * Supplies the PlatformFeature that an ApplicationModule returns from providePlayServicesHelper.
 * It takes no other inputs and asks the module anew on each get.
 */
package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.platform.PlatformFeature;

public final class PlatformServiceFactory implements javax.inject.Provider {
  private final ApplicationModule module;

  public PlatformServiceFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public PlatformFeature get() {
    return proxyProvidePlatformService(module);
  }

  public static PlatformServiceFactory create(ApplicationModule module) {
    return new PlatformServiceFactory(module);
  }

  /**
   * A null result triggers a NullPointerException in checkNotNullFromProvides.
   */
  public static PlatformFeature proxyProvidePlatformService(ApplicationModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.providePlayServicesHelper());
  }
}
