/*
 * Produces a SubscribeInteractor from a SubscribeModule. get() obtains a Repository, a
 * LocalizedStrings, a SubscriptionService and a CoroutineContext from four providers and casts
 * each one. The static provide method hands them in that order to module.createInteractor and
 * rejects a null result with a NullPointerException.
 */
package ru.dalretra.android.presentation.subcomponents;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import kotlin.coroutines.CoroutineContext;
import ru.dalretra.mobile.domain.interactor.subscription.subscribe.SubscribeInteractor;
import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService;
import ru.dalretra.mobile.presentation.LocalizedStrings;

public final class SubscribeInteractorFactory implements Provider {
  private final SubscribeModule module;

  private final Provider sessionProvider;

  /**
   * Supplies the LocalizedStrings argument; get() casts its value to that type.
   */
  private final Provider routerProvider;

  private final Provider subscriptionServiceProvider;

  private final Provider contextProvider;

  public SubscribeInteractorFactory(SubscribeModule module,
      Provider sessionProvider, Provider routerProvider,
      Provider subscriptionServiceProvider, Provider contextProvider) {
    this.module = module;
    this.sessionProvider = sessionProvider;
    this.routerProvider = routerProvider;
    this.subscriptionServiceProvider = subscriptionServiceProvider;
    this.contextProvider = contextProvider;
  }

  public static SubscribeInteractorFactory create(SubscribeModule module,
      Provider sessionProvider, Provider routerProvider,
      Provider subscriptionServiceProvider, Provider contextProvider) {
    return new SubscribeInteractorFactory(module, sessionProvider, routerProvider, subscriptionServiceProvider, contextProvider);
  }

  public static SubscribeInteractor provideSubscribeInteractor(SubscribeModule module,
      Repository session, LocalizedStrings router, SubscriptionService subscriptionService,
      CoroutineContext context) {
    // A null from createInteractor is turned into a NullPointerException, so this never returns
    // null.
    return Preconditions.checkNotNullFromProvides(module.createInteractor(session, router, subscriptionService, context));
  }

  @Override
  public SubscribeInteractor get() {
    // Providers are queried left to right: session, router, subscription service, context. A wrong
    // type at any cast throws ClassCastException and skips the remaining providers.
    return provideSubscribeInteractor(module, (Repository) sessionProvider.get(), (LocalizedStrings) routerProvider.get(), (SubscriptionService) subscriptionServiceProvider.get(), (CoroutineContext) contextProvider.get());
  }
}
