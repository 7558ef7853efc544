/*
 * Builds a new SmsListRouter on each get() call, bound to whatever FragmentActivity the provider
 * returns at that moment. create simply wraps the constructor.
 */
package ru.dalretra.android.viper.modules.smslist;

import android.support.v4.app.FragmentActivity;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SmsListRouter_Factory implements Factory<SmsListRouter> {
  private final Provider<FragmentActivity> fragmentActivityProvider;

  public SmsListRouter_Factory(Provider<FragmentActivity> fragmentActivityProvider) {
    assert fragmentActivityProvider != null;
    this.fragmentActivityProvider = fragmentActivityProvider;
  }

  @Override
  public SmsListRouter get() {
    return new SmsListRouter(fragmentActivityProvider.get());
  }

  public static Factory<SmsListRouter> create(
      Provider<FragmentActivity> fragmentActivityProvider) {
    return new SmsListRouter_Factory(fragmentActivityProvider);
  }
}
