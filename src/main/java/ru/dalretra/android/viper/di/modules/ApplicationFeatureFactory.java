/*
 * Hands out the AccountFinder that a CoreModule returns from provideDeviceInfo, calling the module
 * afresh on every get with no caching in this class.
 */
package ru.dalretra.android.viper.di.modules;

import app.search.AccountFinder;

public final class ApplicationFeatureFactory implements javax.inject.Provider {
  private final CoreModule component;

  public ApplicationFeatureFactory(CoreModule component) {
    this.component = component;
  }

  @Override
  public AccountFinder get() {
    return proxyProvideApplicationFeature(component);
  }

  public static ApplicationFeatureFactory create(CoreModule component) {
    return new ApplicationFeatureFactory(component);
  }

  /**
   * A null result from provideDeviceInfo makes checkNotNullFromProvides throw a
   * NullPointerException instead of being returned.
   */
  public static AccountFinder proxyProvideApplicationFeature(CoreModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideDeviceInfo());
  }
}
