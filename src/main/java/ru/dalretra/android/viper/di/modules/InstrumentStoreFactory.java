package ru.dalretra.android.viper.di.modules;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.domain.service.instrument.InstrumentApi;
import ru.dalretra.mobile.domain.service.instrument.InstrumentSyncService;

/**
 * Builds the InstrumentSyncService. contextProvider is passed on unresolved, and
 * coroutineContextProvider supplies the actual CoroutineContext.
 */
public final class InstrumentStoreFactory implements dc.a_2 {
  private final ApplicationModule module;

  private final dc.a_2 contextProvider;

  private final dc.a_2 serviceProvider;

  private final dc.a_2 coroutineContextProvider;

  public InstrumentStoreFactory(ApplicationModule module,
      dc.a_2 contextProvider,
      dc.a_2 serviceProvider,
      dc.a_2 coroutineContextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.serviceProvider = serviceProvider;
    this.coroutineContextProvider = coroutineContextProvider;
  }

  /**
   * contextProvider is handed to provideInstrumentStore as the provider object itself, leaving
   * when and whether to resolve it to that method.
   */
  @Override
  public InstrumentSyncService get() {
    // The first provider is handed over unresolved.
    return proxyProvideInstrumentStore(module, contextProvider, (InstrumentApi) serviceProvider.get(), (CoroutineContext) coroutineContextProvider.get());
  }

  public static InstrumentStoreFactory create(ApplicationModule module,
      dc.a_2 contextProvider,
      dc.a_2 serviceProvider,
      dc.a_2 coroutineContextProvider) {
    return new InstrumentStoreFactory(module, contextProvider, serviceProvider, coroutineContextProvider);
  }

  /**
   * The second parameter is the unresolved provider, not a value from it. Do not confuse it with
   * the coroutineContext parameter.
   */
  public static InstrumentSyncService proxyProvideInstrumentStore(ApplicationModule instance,
      dc.a_2 context, InstrumentApi service,
      CoroutineContext coroutineContext) {
    return (InstrumentSyncService) gb.c_2.d(instance.provideInstrumentStore(context, service, coroutineContext));
  }
}
