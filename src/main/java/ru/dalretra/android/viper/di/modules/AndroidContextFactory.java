/*
 * Supplies the Context returned by ApplicationModule.provideContext. Each get call asks the module
 * again, and a null from the module is rejected by checkNotNullFromProvides instead of being
 * returned.
 */
package ru.dalretra.android.viper.di.modules;

import android.content.Context;

public final class AndroidContextFactory implements javax.inject.Provider<Context> {
  private final ApplicationModule module;

  public AndroidContextFactory(ApplicationModule module) {
    this.module = module;
  }

  public static AndroidContextFactory create(ApplicationModule module) {
    return new AndroidContextFactory(module);
  }

  public static Context provideContext(ApplicationModule module) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideContext());
  }

  @Override
  public Context get() {
    return provideContext(module);
  }
}
