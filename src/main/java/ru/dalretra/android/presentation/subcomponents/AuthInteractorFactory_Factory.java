/*
 * Supplies AuthInteractor.AuthDelegate objects by handing six dependencies, each taken from its
 * own provider, to AuthModule.createAuthDelegate. A caller builds the factory with the constructor
 * or with create, then calls get. get pulls one value from each provider and passes them, with the
 * module, to the static provideInstance. provideInstance is the one place where the module is
 * called and its result is null-checked, so code that already holds the dependencies can call it
 * without any providers.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import inject.PresenterProvider;
import ru.dalretra.mobile.data.Preferences;
import ru.dalretra.mobile.data.repository.DalreTraAPI;
import ru.dalretra.mobile.domain.interactor.auth.AuthInteractor;
import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService;
import sync.DataSyncService;

public final class AuthInteractorFactory_Factory implements PresenterProvider<AuthInteractor.AuthDelegate> {
  public AuthInteractorFactory_Factory(AuthModule module,
      PresenterProvider<Repository> modelProvider,
      PresenterProvider<Preferences> preferencesProvider,
      PresenterProvider<DalreTraAPI> apiProvider,
      PresenterProvider<CoroutineContext> contextProvider,
      PresenterProvider<DataSyncService> sourceProvider,
      PresenterProvider<SubscriptionService> serviceProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.preferencesProvider = preferencesProvider;
    this.apiProvider = apiProvider;
    this.contextProvider = contextProvider;
    this.sourceProvider = sourceProvider;
    this.serviceProvider = serviceProvider;
  }

  /**
   * Module whose createAuthDelegate builds the result. The constructor stores it without a null
   * check, so a null module fails only at the first get.
   */
  private final AuthModule module;

  private final PresenterProvider<Repository> modelProvider;

  private final PresenterProvider<Preferences> preferencesProvider;

  private final PresenterProvider<DalreTraAPI> apiProvider;

  private final PresenterProvider<CoroutineContext> contextProvider;

  private final PresenterProvider<DataSyncService> sourceProvider;

  private final PresenterProvider<SubscriptionService> serviceProvider;

  @Override
  public AuthInteractor.AuthDelegate get() {
    // Providers are queried left to right, once each per call. If one throws, the later providers
    // and the module are never reached. Nothing is cached here, so each call repeats the whole
    // chain.
    return provideInstance(module, modelProvider.get(), preferencesProvider.get(), apiProvider.get(), contextProvider.get(), sourceProvider.get(), serviceProvider.get());
  }

  /**
   * Static twin of the constructor; it stores the same seven references and queries none of the
   * providers.
   */
  public static AuthInteractorFactory_Factory create(AuthModule module,
      PresenterProvider<Repository> modelProvider,
      PresenterProvider<Preferences> preferencesProvider,
      PresenterProvider<DalreTraAPI> apiProvider,
      PresenterProvider<CoroutineContext> contextProvider,
      PresenterProvider<DataSyncService> sourceProvider,
      PresenterProvider<SubscriptionService> serviceProvider) {
    return new AuthInteractorFactory_Factory(module, modelProvider, preferencesProvider, apiProvider, contextProvider, sourceProvider, serviceProvider);
  }

  public static AuthInteractor.AuthDelegate provideInstance(AuthModule module, Repository model,
      Preferences preferences, DalreTraAPI api, CoroutineContext context,
      DataSyncService source, SubscriptionService service) {
    // checkNotNullFromProvides throws NullPointerException if createAuthDelegate returns null, so
    // callers never receive null from this path.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createAuthDelegate(model, preferences, api, context, source, service));
  }
}
