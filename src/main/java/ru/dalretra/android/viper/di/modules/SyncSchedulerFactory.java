package ru.dalretra.android.viper.di.modules;

import kotlin.coroutines.CoroutineContext;

import app.changes.EventBus;

/**
 * Despite its name, this factory yields an EventBus built from a CoroutineContext.
 */
public final class SyncSchedulerFactory implements dc.a_2 {
  private final ApplicationModule module;

  private final dc.a_2 contextProvider;

  public SyncSchedulerFactory(ApplicationModule module,
      dc.a_2 contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public EventBus get() {
    return proxyProvideSyncScheduler(module, (CoroutineContext) contextProvider.get());
  }

  public static SyncSchedulerFactory create(ApplicationModule module,
      dc.a_2 contextProvider) {
    return new SyncSchedulerFactory(module, contextProvider);
  }

  /**
   * Delegates to provideEventBus. The result is cast to EventBus.
   */
  public static EventBus proxyProvideSyncScheduler(ApplicationModule instance,
      CoroutineContext context) {
    return (EventBus) gb.c_2.d(instance.provideEventBus(context));
  }
}
