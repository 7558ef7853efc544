/*
 * Supplies the AuthService that ApplicationModule.provideAuthService builds from a
 * RequestExecutor. Each get call resolves the executor provider and calls the module again, and
 * nothing is kept between calls.
 */
package ru.dalretra.android.viper.di.modules;

import ru.dalretra.mobile.domain.service.auth.AuthService;
import ru.dalretra.mobile.infrastructure.network.RequestExecutor;

public final class AuthServiceFactory implements javax.inject.Provider<AuthService> {
  private final ApplicationModule module;

  private final javax.inject.Provider<RequestExecutor> provider;

  public AuthServiceFactory(ApplicationModule module,
      javax.inject.Provider<RequestExecutor> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static AuthServiceFactory create(ApplicationModule module,
      javax.inject.Provider<RequestExecutor> provider) {
    return new AuthServiceFactory(module, provider);
  }

  /**
   * This static entry point works without a factory instance. A null from the module throws
   * through checkNotNullFromProvides.
   */
  public static AuthService provideAuthService(ApplicationModule module, RequestExecutor executor) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideAuthService(executor));
  }

  @Override
  public AuthService get() {
    return provideAuthService(module, provider.get());
  }
}
