/*
 * Produces the interactor made by AuthModule.createAuthInteractor from seven inputs: subscription
 * and auth services, a plugin repository, remote config, an AuthDelegate, a coroutine context and
 * auth preferences. get reads one value from each stored provider and passes them, with the
 * module, to provideInstance. provideInstance makes the module call and rejects a null result.
 * AuthInteractorFactory_Factory in this package implements
 * PresenterProvider<AuthInteractor.AuthDelegate>, so it fits the delegate slot.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import inject.PresenterProvider;
import ru.dalretra.mobile.data.preferences.AuthPreferences;
import ru.dalretra.mobile.data.remoteconfig.RemoteConfigManager;
import ru.dalretra.mobile.data.repository.PluginRepository;
import ru.dalretra.mobile.domain.interactor.auth.AuthInteractor;
import ru.dalretra.mobile.domain.interactor.auth.AuthInteractor2;
import ru.dalretra.mobile.domain.service.auth.AuthService;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService;

/**
 * Builds the auth interactor from seven providers and exposes it only as AuthInteractor2.
 */
public final class AuthInteractor_Factory implements PresenterProvider<AuthInteractor2> {
  public AuthInteractor_Factory(AuthModule module,
      PresenterProvider<SubscriptionService> subscriptionServiceProvider,
      PresenterProvider<AuthService> authServiceProvider,
      PresenterProvider<PluginRepository> repositoryProvider,
      PresenterProvider<RemoteConfigManager> remoteConfigProvider,
      PresenterProvider<AuthInteractor.AuthDelegate> authInteractorFactoryProvider,
      PresenterProvider<CoroutineContext> contextProvider,
      PresenterProvider<AuthPreferences> preferencesProvider) {
    this.module = module;
    this.subscriptionServiceProvider = subscriptionServiceProvider;
    this.authServiceProvider = authServiceProvider;
    this.repositoryProvider = repositoryProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.authInteractorFactoryProvider = authInteractorFactoryProvider;
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
  }

  /**
   * Module on which createAuthInteractor is invoked. It is not null-checked when the factory is
   * constructed.
   */
  private final AuthModule module;

  private final PresenterProvider<SubscriptionService> subscriptionServiceProvider;

  private final PresenterProvider<AuthService> authServiceProvider;

  private final PresenterProvider<PluginRepository> repositoryProvider;

  private final PresenterProvider<RemoteConfigManager> remoteConfigProvider;

  /**
   * Source of the AuthDelegate argument. If AuthInteractorFactory_Factory is passed here, each get
   * of this class also runs createAuthDelegate along with its six provider lookups.
   */
  private final PresenterProvider<AuthInteractor.AuthDelegate> authInteractorFactoryProvider;

  private final PresenterProvider<CoroutineContext> contextProvider;

  private final PresenterProvider<AuthPreferences> preferencesProvider;

  @Override
  public AuthInteractor2 get() {
    // The argument order must match provideInstance's parameter list exactly. The seven provider
    // values are fetched left to right, one call each, and no result is kept between calls to get.
    return provideInstance(module, subscriptionServiceProvider.get(), authServiceProvider.get(), repositoryProvider.get(), remoteConfigProvider.get(), authInteractorFactoryProvider.get(), contextProvider.get(), preferencesProvider.get());
  }

  public static AuthInteractor_Factory create(AuthModule module,
      PresenterProvider<SubscriptionService> subscriptionServiceProvider,
      PresenterProvider<AuthService> authServiceProvider,
      PresenterProvider<PluginRepository> repositoryProvider,
      PresenterProvider<RemoteConfigManager> remoteConfigProvider,
      PresenterProvider<AuthInteractor.AuthDelegate> authInteractorFactoryProvider,
      PresenterProvider<CoroutineContext> contextProvider,
      PresenterProvider<AuthPreferences> preferencesProvider) {
    // Only stores the module and providers; no dependency is resolved until get is called.
    return new AuthInteractor_Factory(module, subscriptionServiceProvider, authServiceProvider, repositoryProvider, remoteConfigProvider, authInteractorFactoryProvider, contextProvider, preferencesProvider);
  }

  /**
   * Static entry point for callers that already hold all seven dependencies; it returns whatever
   * the module builds.
   */
  public static AuthInteractor2 provideInstance(AuthModule module,
      SubscriptionService subscriptionService, AuthService authService,
      PluginRepository repository, RemoteConfigManager remoteConfig, AuthInteractor.AuthDelegate authInteractorFactory,
      CoroutineContext context, AuthPreferences preferences) {
    // A null from createAuthInteractor becomes a NullPointerException here instead of a null
    // reaching the caller.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createAuthInteractor(subscriptionService, authService, repository, remoteConfig, authInteractorFactory, context, preferences));
  }
}
