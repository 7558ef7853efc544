package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.data.repository.DalreTraAPI;
import ru.dalretra.mobile.domain.model.Repository;
import sync.DataSyncService;
import sync.SyncRepository;

/**
 * Builds the DataSyncService through the module's provideDalreTraRepository.
 */
public final class DalreTraRepositoryFactory implements dc.a_2 {
  private final ApplicationModule module;

  private final dc.a_2 domainModelProvider;

  private final dc.a_2 repositoryProvider;

  private final dc.a_2 apiProvider;

  public DalreTraRepositoryFactory(ApplicationModule module,
      dc.a_2 domainModelProvider,
      dc.a_2 repositoryProvider,
      dc.a_2 apiProvider) {
    this.module = module;
    this.domainModelProvider = domainModelProvider;
    this.repositoryProvider = repositoryProvider;
    this.apiProvider = apiProvider;
  }

  /**
   * The three providers are resolved in field order: domain Repository, SyncRepository,
   * DalreTraAPI. Each result is cast, so miswired providers fail with ClassCastException.
   */
  @Override
  public DataSyncService get() {
    return proxyProvideDalreTraRepository(module, (Repository) domainModelProvider.get(), (SyncRepository) repositoryProvider.get(), (DalreTraAPI) apiProvider.get());
  }

  public static DalreTraRepositoryFactory create(ApplicationModule module,
      dc.a_2 domainModelProvider,
      dc.a_2 repositoryProvider,
      dc.a_2 apiProvider) {
    return new DalreTraRepositoryFactory(module, domainModelProvider, repositoryProvider, apiProvider);
  }

  /**
   * Static counterpart to get(). The declared return type is DataSyncService, although the module
   * method is named for the repository.
   */
  public static DataSyncService proxyProvideDalreTraRepository(ApplicationModule instance,
      Repository domainModel, SyncRepository repository,
      DalreTraAPI api) {
    return (DataSyncService) gb.c_2.d(instance.provideDalreTraRepository(domainModel, repository, api));
  }
}
