/*
 * Supplies the Localizer that ApplicationModule.providePlatformServices returns. Each get call
 * asks the module again, and a null result throws through checkNotNullFromProvides.
 */
package ru.dalretra.android.viper.di.modules;

public final class PlatformFactory implements javax.inject.Provider<ru.dalretra.mobile.platform.Localizer> {
  private final ApplicationModule module;

  public PlatformFactory(ApplicationModule module) {
    this.module = module;
  }

  public static PlatformFactory create(ApplicationModule module) {
    return new PlatformFactory(module);
  }

  public static ru.dalretra.mobile.platform.Localizer providePlatform(ApplicationModule module) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.providePlatformServices());
  }

  @Override
  public ru.dalretra.mobile.platform.Localizer get() {
    return providePlatform(module);
  }
}
