/*
 * Creates an SmsListPresenter by calling the list module's createSmsListPresenter on every get().
 * This class keeps no instance, so whether calls share a presenter depends on the module alone.
 */
package ru.dalretra.android.viper.di.modules;

import ru.dalretra.android.viper.modules.smslist.SmsListPresenter;

public final class SmsListPresenterProvider implements javax.inject.Provider {
  private final SmsListModule component;

  public SmsListPresenterProvider(SmsListModule component) {
    this.component = component;
  }

  public static SmsListPresenterProvider create(SmsListModule component) {
    return new SmsListPresenterProvider(component);
  }

  /**
   * A null presenter makes checkNotNullFromProvides throw NullPointerException.
   */
  public static SmsListPresenter provideSmsListPresenter(SmsListModule instance) {
    // The created presenter goes through Preconditions.checkNotNullFromProvides.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createSmsListPresenter());
  }

  @Override
  public SmsListPresenter get() {
    return provideSmsListPresenter(component);
  }
}
