/*
 * Supplies a TransferModel that ApplicationModule.provideSecureStorage builds from a Context taken
 * from the injected provider. Each get call resolves the Context and calls the module again.
 */
package ru.dalretra.android.viper.di.modules;

import android.content.Context;

import transfer.detection.TransferModel;

public final class ContextStorageFactory implements javax.inject.Provider<TransferModel> {
  private final ApplicationModule module;

  private final javax.inject.Provider<Context> provider;

  public ContextStorageFactory(ApplicationModule module, javax.inject.Provider<Context> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static ContextStorageFactory create(ApplicationModule module,
      javax.inject.Provider<Context> provider) {
    return new ContextStorageFactory(module, provider);
  }

  /**
   * This static entry point works without a factory instance. A null from provideSecureStorage
   * throws instead of being returned.
   */
  public static TransferModel provideContextStorage(ApplicationModule module, Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideSecureStorage(context));
  }

  @Override
  public TransferModel get() {
    return provideContextStorage(module, provider.get());
  }
}
