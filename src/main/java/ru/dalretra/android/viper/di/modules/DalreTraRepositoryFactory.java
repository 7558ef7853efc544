/*
 * Assembles a DataSyncService from three inputs that are fetched lazily: a domain Repository, a
 * PreferencePair and a DalreTraAPI. Nothing is fetched at construction; get pulls each provider,
 * casts the values and passes them to the module's provideDataSyncService through the static
 * proxy. Callers that already hold the three values can call the proxy directly and skip the
 * providers.
 */
package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.data.repository.DalreTraAPI;
import ru.dalretra.mobile.domain.model.Repository;
import sync.DataSyncService;
import sources.PreferencePair;

/**
 * Builds the DataSyncService through the module's provideDalreTraRepository.
 */
public final class DalreTraRepositoryFactory implements javax.inject.Provider {
  private final ApplicationModule module;

  /**
   * Must yield a domain Repository, which becomes the first argument of provideDataSyncService.
   */
  private final javax.inject.Provider domainModelProvider;

  /**
   * Must yield a PreferencePair, which is passed as the second module argument.
   */
  private final javax.inject.Provider repositoryProvider;

  private final javax.inject.Provider apiProvider;

  public DalreTraRepositoryFactory(ApplicationModule module,
      javax.inject.Provider domainModelProvider,
      javax.inject.Provider repositoryProvider,
      javax.inject.Provider apiProvider) {
    this.module = module;
    this.domainModelProvider = domainModelProvider;
    this.repositoryProvider = repositoryProvider;
    this.apiProvider = apiProvider;
  }

  /**
   * The three providers are resolved in field order: domain Repository, sync settings,
   * DalreTraAPI. Each result is cast, so miswired providers fail with ClassCastException.
   */
  @Override
  public DataSyncService get() {
    return proxyProvideDalreTraRepository(module, (Repository) domainModelProvider.get(), (PreferencePair) repositoryProvider.get(), (DalreTraAPI) apiProvider.get());
  }

  public static DalreTraRepositoryFactory create(ApplicationModule module,
      javax.inject.Provider domainModelProvider,
      javax.inject.Provider repositoryProvider,
      javax.inject.Provider apiProvider) {
    return new DalreTraRepositoryFactory(module, domainModelProvider, repositoryProvider, apiProvider);
  }

  /**
   * A null service from provideDataSyncService is turned into a NullPointerException by
   * checkNotNullFromProvides.
   */
  public static DataSyncService proxyProvideDalreTraRepository(ApplicationModule instance,
      Repository domainModel, PreferencePair repository,
      DalreTraAPI api) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideDataSyncService(domainModel, repository, api));
  }
}
