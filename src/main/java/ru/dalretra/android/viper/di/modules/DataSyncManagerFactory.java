/*
 * Produces a DataSyncManager from a DataSyncService, two CoroutineContexts and an EventBus, all
 * taken from providers when get runs. The module method receives them in constructor order.
 * Swapping the two context providers would therefore swap the contexts without any error, because
 * both values pass the cast to CoroutineContext. The static proxy lets callers that already hold
 * the values bypass the providers.
 */
package ru.dalretra.android.viper.di.modules;

import kotlin.coroutines.CoroutineContext;

import app.changes.EventBus;
import ru.dalretra.android.domain.datasync.DataSyncManager;
import sync.DataSyncService;

public final class DataSyncManagerFactory implements javax.inject.Provider {
  private final ApplicationModule module;

  /**
   * Must yield a DataSyncService; get casts it on every call.
   */
  private final javax.inject.Provider syncApiProvider;

  private final javax.inject.Provider contextProvider;

  /**
   * Second CoroutineContext source, passed after contextProvider as the third module argument.
   */
  private final javax.inject.Provider context1Provider;

  /**
   * Must yield an EventBus, whatever its name suggests; get casts its value to EventBus.
   */
  private final javax.inject.Provider schedulerProvider;

  public DataSyncManagerFactory(ApplicationModule module,
      javax.inject.Provider syncApiProvider,
      javax.inject.Provider contextProvider,
      javax.inject.Provider context1Provider,
      javax.inject.Provider schedulerProvider) {
    this.module = module;
    this.syncApiProvider = syncApiProvider;
    this.contextProvider = contextProvider;
    this.context1Provider = context1Provider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public DataSyncManager get() {
    return proxyProvideDataSyncManager(module, (DataSyncService) syncApiProvider.get(), (CoroutineContext) contextProvider.get(), (CoroutineContext) context1Provider.get(), (EventBus) schedulerProvider.get());
  }

  public static DataSyncManagerFactory create(ApplicationModule module,
      javax.inject.Provider syncApiProvider,
      javax.inject.Provider contextProvider,
      javax.inject.Provider context1Provider,
      javax.inject.Provider schedulerProvider) {
    return new DataSyncManagerFactory(module, syncApiProvider, contextProvider, context1Provider, schedulerProvider);
  }

  public static DataSyncManager proxyProvideDataSyncManager(ApplicationModule instance,
      DataSyncService syncApi, CoroutineContext context, CoroutineContext context1,
      EventBus scheduler) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideDataSyncManager(syncApi, context, context1, scheduler));
  }
}
