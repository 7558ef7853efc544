/*
 * Supplies a SmsPresenter by passing an SmsListPresenter, taken from the injected provider, to
 * SmsListModule.bindSmsListPresenterView. Each get call resolves the presenter provider again and
 * returns the module's result.
 */
package ru.dalretra.android.viper.di.modules;

import ru.dalretra.android.viper.modules.smslist.SmsListPresenter;
import ru.dalretra.android.viper.modules.smslist.SmsPresenter;

public final class SmsListPresenterFactory implements javax.inject.Provider<SmsPresenter> {
  private final SmsListModule module;

  private final javax.inject.Provider<SmsListPresenter> provider;

  public SmsListPresenterFactory(SmsListModule module,
      javax.inject.Provider<SmsListPresenter> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static SmsListPresenterFactory create(SmsListModule module,
      javax.inject.Provider<SmsListPresenter> provider) {
    return new SmsListPresenterFactory(module, provider);
  }

  /**
   * This static entry point works without a factory instance. A null from bindSmsListPresenterView
   * throws instead of being returned.
   */
  public static SmsPresenter provideSmsListPresenter(SmsListModule module,
      SmsListPresenter presenter) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.bindSmsListPresenterView(presenter));
  }

  @Override
  public SmsPresenter get() {
    return provideSmsListPresenter(module, provider.get());
  }
}
