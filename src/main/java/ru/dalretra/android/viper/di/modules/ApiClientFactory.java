package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.data.repository.DalreTraAPI;
import specials.SpecialsService;

/**
 * Supplies the SpecialsService built by the module's api adapter from the provided DalreTraAPI.
 */
public final class ApiClientFactory implements dc.a_2<SpecialsService> {
  private final ApplicationModule module;

  private final dc.a_2<DalreTraAPI> provider;

  public ApiClientFactory(ApplicationModule module, dc.a_2<DalreTraAPI> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static ApiClientFactory create(ApplicationModule module,
      dc.a_2<DalreTraAPI> provider) {
    return new ApiClientFactory(module, provider);
  }

  public static SpecialsService provideApiClient(ApplicationModule module, DalreTraAPI api) {
    // The result passes through gb.c_2.d before it is returned.
    return gb.c_2.d(module.provideApiAdapter(api));
  }

  @Override
  public SpecialsService get() {
    return provideApiClient(module, provider.get());
  }
}
