/*
 * Supplies a SmsListRouterInput by passing an SmsListRouter, taken from the injected provider, to
 * SmsListModule.bindSmsListRouter. Each get call resolves the router provider again and returns
 * whatever the module gives for it.
 */
package ru.dalretra.android.viper.di.modules;

import ru.dalretra.android.viper.modules.smslist.SmsListRouter;
import ru.dalretra.android.viper.modules.smslist.SmsListRouterInput;

public final class SmsListInteractorFactory implements javax.inject.Provider<SmsListRouterInput> {
  private final SmsListModule module;

  private final javax.inject.Provider<SmsListRouter> provider;

  public SmsListInteractorFactory(SmsListModule module,
      javax.inject.Provider<SmsListRouter> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static SmsListInteractorFactory create(SmsListModule module,
      javax.inject.Provider<SmsListRouter> provider) {
    return new SmsListInteractorFactory(module, provider);
  }

  /**
   * This static entry point works without a factory instance. A null from bindSmsListRouter throws
   * instead of being returned.
   */
  public static SmsListRouterInput provideSmsListRouter2(SmsListModule module, SmsListRouter router) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.bindSmsListRouter(router));
  }

  @Override
  public SmsListRouterInput get() {
    return provideSmsListRouter2(module, provider.get());
  }
}
