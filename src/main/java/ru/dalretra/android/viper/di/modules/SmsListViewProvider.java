/*
 * Despite the class name, returns an SmsInteractor. get() pulls an SmsListInteractor from its
 * provider, lets the module's bindSmsListInteractor return it as the SmsInteractor type and
 * null-checks the result. Each call repeats the lookup, with no caching.
 */
package ru.dalretra.android.viper.di.modules;

import ru.dalretra.android.viper.modules.smslist.SmsInteractor;
import ru.dalretra.android.viper.modules.smslist.SmsListInteractor;

public final class SmsListViewProvider implements javax.inject.Provider {
  private final SmsListModule component;

  /**
   * Its value is cast to SmsListInteractor in get(); another type throws ClassCastException.
   */
  private final javax.inject.Provider interactorProvider;

  public SmsListViewProvider(
      SmsListModule component, javax.inject.Provider interactorProvider) {
    this.component = component;
    this.interactorProvider = interactorProvider;
  }

  public static SmsListViewProvider create(
      SmsListModule component, javax.inject.Provider interactorProvider) {
    return new SmsListViewProvider(component, interactorProvider);
  }

  /**
   * A null result leads to a NullPointerException.
   */
  public static SmsInteractor provideSmsListView(
      SmsListModule instance, SmsListInteractor interactor) {
    // bindSmsListInteractor's result goes through Preconditions.checkNotNullFromProvides.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.bindSmsListInteractor(interactor));
  }

  @Override
  public SmsInteractor get() {
    return provideSmsListView(component, (SmsListInteractor) interactorProvider.get());
  }
}
