/*
 * Supplies the SmsTransactionFinder returned by a CoreModule's provideSmsRepository. It has no
 * inputs besides the module and caches nothing.
 */
package ru.dalretra.android.viper.di.modules;

import ru.dalretra.android.domain.sms.SmsTransactionFinder;

public final class SmsStoreFactory implements javax.inject.Provider {
  private final CoreModule component;

  public SmsStoreFactory(CoreModule component) {
    this.component = component;
  }

  @Override
  public SmsTransactionFinder get() {
    return proxyProvideSmsStore(component);
  }

  public static SmsStoreFactory create(CoreModule component) {
    return new SmsStoreFactory(component);
  }

  /**
   * A null result from the module is rejected with a NullPointerException.
   */
  public static SmsTransactionFinder proxyProvideSmsStore(CoreModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideSmsRepository());
  }
}
