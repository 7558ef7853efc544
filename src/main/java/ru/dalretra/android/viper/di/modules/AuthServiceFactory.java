package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.domain.service.auth.AuthService;
import ru.dalretra.mobile.infrastructure.network.RequestExecutor;

/**
 * Supplies an AuthService built by the module from a RequestExecutor resolved on each get call.
 */
public final class AuthServiceFactory implements dc.a_2<AuthService> {
  private final ApplicationModule module;

  private final dc.a_2<RequestExecutor> provider;

  public AuthServiceFactory(ApplicationModule module,
      dc.a_2<RequestExecutor> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static AuthServiceFactory create(ApplicationModule module,
      dc.a_2<RequestExecutor> provider) {
    return new AuthServiceFactory(module, provider);
  }

  public static AuthService provideAuthService(ApplicationModule module, RequestExecutor executor) {
    return gb.c_2.d(module.provideAuthService(executor));
  }

  @Override
  public AuthService get() {
    return provideAuthService(module, provider.get());
  }
}
