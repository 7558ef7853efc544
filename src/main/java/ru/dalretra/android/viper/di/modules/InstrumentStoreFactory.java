/*
 * Builds an InstrumentSyncService through provideInstrumentRateRepository. The InstrumentRateApi
 * and the CoroutineContext are resolved in get. The Repository source is not: the static proxy
 * wraps it in a lambda, so the module receives a deferred accessor and the Repository is fetched
 * only when that accessor runs. The InstrumentRateApi input matches the type that
 * InstrumentServiceFactory returns.
 */
package ru.dalretra.android.viper.di.modules;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.domain.service.instrument.InstrumentRateApi;
import ru.dalretra.mobile.domain.service.instrument.InstrumentSyncService;

public final class InstrumentStoreFactory implements javax.inject.Provider {
  private final ApplicationModule module;

  /**
   * Must yield a domain Repository, whatever its name suggests; the cast happens inside the
   * lambda, not in get.
   */
  private final javax.inject.Provider contextProvider;

  private final javax.inject.Provider serviceProvider;

  private final javax.inject.Provider coroutineContextProvider;

  public InstrumentStoreFactory(ApplicationModule module,
      javax.inject.Provider contextProvider,
      javax.inject.Provider serviceProvider,
      javax.inject.Provider coroutineContextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.serviceProvider = serviceProvider;
    this.coroutineContextProvider = coroutineContextProvider;
  }

  @Override
  public InstrumentSyncService get() {
    // The first provider is handed over unresolved.
    return proxyProvideInstrumentStore(module, contextProvider, (InstrumentRateApi) serviceProvider.get(), (CoroutineContext) coroutineContextProvider.get());
  }

  public static InstrumentStoreFactory create(ApplicationModule module,
      javax.inject.Provider contextProvider,
      javax.inject.Provider serviceProvider,
      javax.inject.Provider coroutineContextProvider) {
    return new InstrumentStoreFactory(module, contextProvider, serviceProvider, coroutineContextProvider);
  }

  public static InstrumentSyncService proxyProvideInstrumentStore(ApplicationModule instance,
      javax.inject.Provider context, InstrumentRateApi service,
      CoroutineContext coroutineContext) {
    // Each call of the lambda runs context.get() again and casts the value to Repository. A
    // provider of the wrong type therefore fails with ClassCastException at that later call rather
    // than here. The null check covers only the returned service.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideInstrumentRateRepository(() -> (ru.dalretra.mobile.domain.model.Repository) context.get(), service, coroutineContext));
  }
}
