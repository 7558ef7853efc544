/*
 * Dagger factory for FormatDataRepository: create always returns the one shared factory, and each
 * get builds a new repository with its no-argument constructor.
 */
package ru.dalretra.android.viper.data;

import dagger.internal.Factory;

public final class FormatDataRepository_Factory implements Factory<FormatDataRepository> {
  private static final FormatDataRepository_Factory INSTANCE = new FormatDataRepository_Factory();

  @Override
  public FormatDataRepository get() {  
    return new FormatDataRepository();
  }

  public static Factory<FormatDataRepository> create() {  
    return INSTANCE;
  }
}
