package ru.dalretra.android.viper.di.modules;

import android.content.Context;

import transfer.detection.TransferModel;

/**
 * Supplies a TransferModel from the module's provideSecureStorage, using the Context resolved on
 * each get call.
 */
public final class ContextStorageFactory implements dc.a_2<TransferModel> {
  private final ApplicationModule module;

  private final dc.a_2<Context> provider;

  public ContextStorageFactory(ApplicationModule module, dc.a_2<Context> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static ContextStorageFactory create(ApplicationModule module,
      dc.a_2<Context> provider) {
    return new ContextStorageFactory(module, provider);
  }

  public static TransferModel provideContextStorage(ApplicationModule module, Context context) {
    return gb.c_2.d(module.provideSecureStorage(context));
  }

  @Override
  public TransferModel get() {
    return provideContextStorage(module, provider.get());
  }
}
