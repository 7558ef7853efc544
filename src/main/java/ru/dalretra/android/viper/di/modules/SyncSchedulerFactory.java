/*
 * Produces an EventBus from a CoroutineContext through the module's provideEventBus. The context
 * provider is resolved and cast on each get. The EventBus type matches the last input that
 * DataSyncManagerFactory casts to.
 */
package ru.dalretra.android.viper.di.modules;

import kotlin.coroutines.CoroutineContext;

import app.changes.EventBus;

public final class SyncSchedulerFactory implements javax.inject.Provider {
  private final ApplicationModule module;

  /**
   * Must yield a CoroutineContext; otherwise get throws ClassCastException.
   */
  private final javax.inject.Provider contextProvider;

  public SyncSchedulerFactory(ApplicationModule module,
      javax.inject.Provider contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public EventBus get() {
    return proxyProvideSyncScheduler(module, (CoroutineContext) contextProvider.get());
  }

  public static SyncSchedulerFactory create(ApplicationModule module,
      javax.inject.Provider contextProvider) {
    return new SyncSchedulerFactory(module, contextProvider);
  }

  /**
   * Delegates to provideEventBus.
   */
  public static EventBus proxyProvideSyncScheduler(ApplicationModule instance,
      CoroutineContext context) {
    // A null from the module throws a NullPointerException instead of being returned.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideEventBus(context));
  }
}
