package ru.dalretra.android.viper.di.modules;

import ru.dalretra.android.viper.modules.smslist.SmsInteractor;
import ru.dalretra.android.viper.modules.smslist.SmsListInteractor;

/**
 * Exposes the SMS list interactor as the SmsInteractor type through the module's bind method.
 */
public final class SmsListViewProvider implements dc.a_2 {
  private final SmsListModule component;

  private final dc.a_2 interactorProvider;

  public SmsListViewProvider(
      SmsListModule component, dc.a_2 interactorProvider) {
    this.component = component;
    this.interactorProvider = interactorProvider;
  }

  public static SmsListViewProvider create(
      SmsListModule component, dc.a_2 interactorProvider) {
    return new SmsListViewProvider(component, interactorProvider);
  }

  public static SmsInteractor provideSmsListView(
      SmsListModule instance, SmsListInteractor interactor) {
    // bindSmsListInteractor's result goes through gb.c_2.d, then is cast to SmsInteractor.
    return (SmsInteractor) gb.c_2.d(instance.bindSmsListInteractor(interactor));
  }

  @Override
  public SmsInteractor get() {
    return provideSmsListView(component, (SmsListInteractor) interactorProvider.get());
  }
}
