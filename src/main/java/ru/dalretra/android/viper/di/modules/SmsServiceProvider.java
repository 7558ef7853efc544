/*
 * Supplies an SmsService from the application module with no inputs. get() and the static
 * provideSmsService take the same path, calling the module each time without caching.
 */
package ru.dalretra.android.viper.di.modules;

import ru.dalretra.android.domain.sms.SmsService;

public final class SmsServiceProvider implements javax.inject.Provider {
  private final ApplicationModule module;

  public SmsServiceProvider(ApplicationModule module) {
    this.module = module;
  }

  public static SmsServiceProvider create(ApplicationModule module) {
    return new SmsServiceProvider(module);
  }

  /**
   * A null from the module throws NullPointerException.
   */
  public static SmsService provideSmsService(ApplicationModule instance) {
    // The service passes through Preconditions.checkNotNullFromProvides.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideSmsService());
  }

  @Override
  public SmsService get() {
    return provideSmsService(module);
  }
}
