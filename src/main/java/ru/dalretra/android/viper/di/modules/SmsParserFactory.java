/*
 * Hands out the SmsMessageSource that a CoreModule returns from provideSmsGateway, asking the
 * module again on each get.
 */
package ru.dalretra.android.viper.di.modules;

import ru.dalretra.android.domain.sms.SmsMessageSource;

public final class SmsParserFactory implements javax.inject.Provider {
  private final CoreModule component;

  public SmsParserFactory(CoreModule component) {
    this.component = component;
  }

  @Override
  public SmsMessageSource get() {
    return proxyProvideSmsParser(component);
  }

  public static SmsParserFactory create(CoreModule component) {
    return new SmsParserFactory(component);
  }

  /**
   * A null from provideSmsGateway throws a NullPointerException instead of reaching callers.
   */
  public static SmsMessageSource proxyProvideSmsParser(CoreModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideSmsGateway());
  }
}
