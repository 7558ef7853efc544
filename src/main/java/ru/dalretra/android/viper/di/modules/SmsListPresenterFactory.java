package ru.dalretra.android.viper.di.modules;

import ru.dalretra.android.viper.modules.smslist.SmsListPresenter;
import ru.dalretra.android.viper.modules.smslist.SmsPresenter;

/**
 * Supplies an SmsPresenter by binding the provided SmsListPresenter through the module.
 */
public final class SmsListPresenterFactory implements dc.a_2<SmsPresenter> {
  private final SmsListModule module;

  private final dc.a_2<SmsListPresenter> provider;

  public SmsListPresenterFactory(SmsListModule module,
      dc.a_2<SmsListPresenter> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static SmsListPresenterFactory create(SmsListModule module,
      dc.a_2<SmsListPresenter> provider) {
    return new SmsListPresenterFactory(module, provider);
  }

  /**
   * The presenter is resolved from the provider on every get call, not cached here.
   */
  public static SmsPresenter provideSmsListPresenter(SmsListModule module,
      SmsListPresenter presenter) {
    return gb.c_2.d(module.bindSmsListPresenterView(presenter));
  }

  @Override
  public SmsPresenter get() {
    return provideSmsListPresenter(module, provider.get());
  }
}
