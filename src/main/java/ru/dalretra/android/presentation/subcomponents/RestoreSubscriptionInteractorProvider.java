/*
 * Creates a RestoreSubscriptionInteractor2 through
 * RestoreSubscriptionModule.provideRestoreSubscriptionInteractor. The module receives a
 * SubscriptionService and a CoroutineContext resolved from their providers, plus presenterProvider
 * passed through untouched. create and the constructor only store the four references. Each get()
 * resolves the two eager dependencies and calls the module again, and any resolution of
 * presenterProvider is left to the module.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.domain.interactor.restoresubscription.RestoreSubscriptionInteractor2;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService;

public final class RestoreSubscriptionInteractorProvider implements javax.inject.Provider {
  private final RestoreSubscriptionModule module;

  private final javax.inject.Provider subscriptionServiceProvider;

  private final javax.inject.Provider presenterProvider;

  private final javax.inject.Provider contextProvider;

  public RestoreSubscriptionInteractorProvider(RestoreSubscriptionModule module,
      javax.inject.Provider subscriptionServiceProvider, javax.inject.Provider presenterProvider,
      javax.inject.Provider contextProvider) {
    this.module = module;
    this.subscriptionServiceProvider = subscriptionServiceProvider;
    this.presenterProvider = presenterProvider;
    this.contextProvider = contextProvider;
  }

  public static RestoreSubscriptionInteractorProvider create(RestoreSubscriptionModule module,
      javax.inject.Provider subscriptionServiceProvider, javax.inject.Provider presenterProvider,
      javax.inject.Provider contextProvider) {
    return new RestoreSubscriptionInteractorProvider(module, subscriptionServiceProvider, presenterProvider, contextProvider);
  }

  // The second dependency is handed over as a provider, not as a resolved instance.
  public static RestoreSubscriptionInteractor2 provideInteractor(
      RestoreSubscriptionModule module, SubscriptionService SubscriptionService,
      javax.inject.Provider LocalizedStrings, CoroutineContext CoroutineContext) {
    // A null interactor from the module causes a NullPointerException here.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideRestoreSubscriptionInteractor(SubscriptionService, LocalizedStrings, CoroutineContext));
  }

  @Override
  public RestoreSubscriptionInteractor2 get() {
    // Only subscriptionServiceProvider and contextProvider are called here, left to right.
    // presenterProvider is passed as the object itself, so this method cannot detect a wrong type
    // behind it.
    return provideInteractor(
        module, 
        (ru.dalretra.mobile.domain.service.subscription.SubscriptionService) subscriptionServiceProvider.get(), 
        presenterProvider, 
        (kotlin.coroutines.CoroutineContext) contextProvider.get()
    );
  }
}
