package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.data.repository.DalreTraAPI;
import ru.dalretra.mobile.domain.service.specials.SpecialsService;

/**
 * Supplies the SpecialsService built by the module's api adapter from the provided DalreTraAPI.
 */
public final class ApiClientFactory implements javax.inject.Provider<SpecialsService> {
  private final ApplicationModule module;

  private final javax.inject.Provider<DalreTraAPI> provider;

  public ApiClientFactory(ApplicationModule module, javax.inject.Provider<DalreTraAPI> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static ApiClientFactory create(ApplicationModule module,
      javax.inject.Provider<DalreTraAPI> provider) {
    return new ApiClientFactory(module, provider);
  }

  public static SpecialsService provideApiClient(ApplicationModule module, DalreTraAPI api) {
    // The result passes through Preconditions.checkNotNullFromProvides before it is returned.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideApiAdapter(api));
  }

  @Override
  public SpecialsService get() {
    return provideApiClient(module, provider.get());
  }
}
