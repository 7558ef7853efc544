/*
 * Exposes an SmsListPresenter as the SmsListDelegate type. get() obtains the presenter from its
 * provider, hands it to the list module's bindSmsListPresenter and returns the non-null result.
 * Nothing is cached, so each call repeats the presenter lookup.
 */
package ru.dalretra.android.viper.di.modules;

import ru.dalretra.android.viper.modules.smslist.SmsListDelegate;
import ru.dalretra.android.viper.modules.smslist.SmsListPresenter;

public final class SmsListPresenterBinder implements javax.inject.Provider {
  private final SmsListModule component;

  /**
   * Raw provider whose value is cast to SmsListPresenter, so another type throws
   * ClassCastException.
   */
  private final javax.inject.Provider presenterProvider;

  public SmsListPresenterBinder(
      SmsListModule component, javax.inject.Provider presenterProvider) {
    this.component = component;
    this.presenterProvider = presenterProvider;
  }

  public static SmsListPresenterBinder create(
      SmsListModule component, javax.inject.Provider presenterProvider) {
    return new SmsListPresenterBinder(component, presenterProvider);
  }

  /**
   * A null from bindSmsListPresenter ends in a NullPointerException.
   */
  public static SmsListDelegate provideSmsListPresenterView(
      SmsListModule instance, SmsListPresenter presenter) {
    // The bound value goes through Preconditions.checkNotNullFromProvides.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.bindSmsListPresenter(presenter));
  }

  @Override
  public SmsListDelegate get() {
    return provideSmsListPresenterView(component, (SmsListPresenter) presenterProvider.get());
  }
}
