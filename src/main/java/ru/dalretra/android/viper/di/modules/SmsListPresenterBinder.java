package ru.dalretra.android.viper.di.modules;

import ru.dalretra.android.viper.modules.smslist.SmsListDelegate;
import ru.dalretra.android.viper.modules.smslist.SmsListPresenter;

/**
 * Exposes an SmsListPresenter as an SmsListDelegate via the module's bindSmsListPresenter.
 */
public final class SmsListPresenterBinder implements dc.a_2 {
  private final SmsListModule component;

  private final dc.a_2 presenterProvider;

  public SmsListPresenterBinder(
      SmsListModule component, dc.a_2 presenterProvider) {
    this.component = component;
    this.presenterProvider = presenterProvider;
  }

  public static SmsListPresenterBinder create(
      SmsListModule component, dc.a_2 presenterProvider) {
    return new SmsListPresenterBinder(component, presenterProvider);
  }

  public static SmsListDelegate provideSmsListPresenterView(
      SmsListModule instance, SmsListPresenter presenter) {
    // The bound value goes through gb.c_2.d before the cast to SmsListDelegate.
    return (SmsListDelegate) gb.c_2.d(instance.bindSmsListPresenter(presenter));
  }

  @Override
  public SmsListDelegate get() {
    return provideSmsListPresenterView(component, (SmsListPresenter) presenterProvider.get());
  }
}
