/*
 * Supplies a UserDataSource: get() takes a DalreTraAPI, RequestExecutor and HostResolver from its
 * providers, and the static provide method hands them to the UserModule's createUserApi, throwing
 * a NullPointerException on a null result.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.data.repository.DalreTraAPI;
import ru.dalretra.mobile.domain.service.user.UserDataSource;
import ru.dalretra.mobile.infrastructure.network.HostResolver;
import ru.dalretra.mobile.infrastructure.network.RequestExecutor;

public final class UserSessionServiceFactory implements PresenterProvider<UserDataSource> {
  private final UserModule component;

  private final PresenterProvider<DalreTraAPI> apiProvider;

  private final PresenterProvider<RequestExecutor> networkProvider;

  private final PresenterProvider<HostResolver> resolverProvider;

  /**
   * Fields are stored without checks, so a null provider shows up only as an exception when get()
   * dereferences it.
   */
  public UserSessionServiceFactory(UserModule component, PresenterProvider<DalreTraAPI> apiProvider,
      PresenterProvider<RequestExecutor> networkProvider,
      PresenterProvider<HostResolver> resolverProvider) {
    this.component = component;
    this.apiProvider = apiProvider;
    this.networkProvider = networkProvider;
    this.resolverProvider = resolverProvider;
  }

  @Override
  public UserDataSource get() {
    // Lookups run api, network, resolver in that order on every call; nothing is reused between
    // calls.
    return provideUserSessionService(component, apiProvider.get(), networkProvider.get(), resolverProvider.get());
  }

  public static UserSessionServiceFactory create(UserModule component,
      PresenterProvider<DalreTraAPI> apiProvider,
      PresenterProvider<RequestExecutor> networkProvider,
      PresenterProvider<HostResolver> resolverProvider) {
    return new UserSessionServiceFactory(component, apiProvider, networkProvider, resolverProvider);
  }

  public static UserDataSource provideUserSessionService(UserModule instance, DalreTraAPI api,
      RequestExecutor networkExecutor, HostResolver hostResolver) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createUserApi(api, networkExecutor, hostResolver));
  }
}
