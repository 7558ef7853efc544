package ru.dalretra.android.viper.di.modules;

import kotlin.coroutines.CoroutineContext;

import app.changes.EventBus;
import ru.dalretra.android.domain.datasync.DataSyncManager;
import sync.DataSyncService;

/**
 * Builds the DataSyncManager from four injected dependencies, each resolved on every get().
 */
public final class DataSyncManagerFactory implements dc.a_2 {
  private final ApplicationModule module;

  private final dc.a_2 syncApiProvider;

  private final dc.a_2 contextProvider;

  private final dc.a_2 context1Provider;

  private final dc.a_2 schedulerProvider;

  public DataSyncManagerFactory(ApplicationModule module,
      dc.a_2 syncApiProvider,
      dc.a_2 contextProvider,
      dc.a_2 context1Provider,
      dc.a_2 schedulerProvider) {
    this.module = module;
    this.syncApiProvider = syncApiProvider;
    this.contextProvider = contextProvider;
    this.context1Provider = context1Provider;
    this.schedulerProvider = schedulerProvider;
  }

  /**
   * Argument order must match provideDataSyncManager. contextProvider and context1Provider both
   * yield CoroutineContext, so swapping them still compiles but passes the contexts in the wrong
   * slots.
   */
  @Override
  public DataSyncManager get() {
    // schedulerProvider is cast to EventBus, not to a scheduler type. It must be wired to whatever
    // yields the EventBus.
    return proxyProvideDataSyncManager(module, (DataSyncService) syncApiProvider.get(), (CoroutineContext) contextProvider.get(), (CoroutineContext) context1Provider.get(), (EventBus) schedulerProvider.get());
  }

  public static DataSyncManagerFactory create(ApplicationModule module,
      dc.a_2 syncApiProvider,
      dc.a_2 contextProvider,
      dc.a_2 context1Provider,
      dc.a_2 schedulerProvider) {
    return new DataSyncManagerFactory(module, syncApiProvider, contextProvider, context1Provider, schedulerProvider);
  }

  public static DataSyncManager proxyProvideDataSyncManager(ApplicationModule instance,
      DataSyncService syncApi, CoroutineContext context, CoroutineContext context1,
      EventBus scheduler) {
    return (DataSyncManager) gb.c_2.d(instance.provideDataSyncManager(syncApi, context, context1, scheduler));
  }
}
