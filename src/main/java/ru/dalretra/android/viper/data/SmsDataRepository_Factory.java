/*
 * Dagger factory for SmsDataRepository: create always returns the one shared factory, and each get
 * builds a new repository with its no-argument constructor.
 */
package ru.dalretra.android.viper.data;

import dagger.internal.Factory;

public final class SmsDataRepository_Factory implements Factory<SmsDataRepository> {
  private static final SmsDataRepository_Factory INSTANCE = new SmsDataRepository_Factory();

  @Override
  public SmsDataRepository get() {  
    return new SmsDataRepository();
  }

  public static Factory<SmsDataRepository> create() {  
    return INSTANCE;
  }
}
