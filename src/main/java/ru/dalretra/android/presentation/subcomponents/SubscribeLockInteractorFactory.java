/*
 * Creates a SubscribeLockInteractor from a Repository, a SubscriptionService and a
 * CoroutineContext, each taken from its own provider when get() runs. The values go through the
 * static newInstance to SubscribeLockComponent.createInteractor, whose result is cast and then
 * null-checked. Its type matches the interactor provider of SubscribeLockPresenterFactory, so the
 * two can be chained and one presenter request triggers one interactor build.
 */
package ru.dalretra.android.presentation.subcomponents;

import static dagger.internal.Preconditions.checkNotNull;

import inject.PresenterProvider;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.domain.interactor.subscription.subscribelock.SubscribeLockInteractor;
import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService;

public final class SubscribeLockInteractorFactory implements PresenterProvider<SubscribeLockInteractor> {
  private final SubscribeLockComponent component;

  private final PresenterProvider<Repository> userProvider;

  private final PresenterProvider<SubscriptionService> serviceProvider;

  private final PresenterProvider<CoroutineContext> contextProvider;

  public SubscribeLockInteractorFactory(SubscribeLockComponent component,
      PresenterProvider<Repository> userProvider,
      PresenterProvider<SubscriptionService> serviceProvider,
      PresenterProvider<CoroutineContext> contextProvider) {
    this.component = component;
    this.userProvider = userProvider;
    this.serviceProvider = serviceProvider;
    this.contextProvider = contextProvider;
  }

  public static SubscribeLockInteractorFactory create(SubscribeLockComponent component,
      PresenterProvider<Repository> userProvider,
      PresenterProvider<SubscriptionService> serviceProvider,
      PresenterProvider<CoroutineContext> contextProvider) {
    return new SubscribeLockInteractorFactory(component, userProvider, serviceProvider, contextProvider);
  }

  /**
   * Order must match createInteractor: repository, subscription service, context.
   * checkNotNull rejects a null result.
   */
  public static SubscribeLockInteractor newInstance(SubscribeLockComponent component, Repository user,
      SubscriptionService service, CoroutineContext context) {
    // The cast runs before the null check. A result of another type throws ClassCastException,
    // while null passes the cast and is then rejected by checkNotNull.
    return checkNotNull((SubscribeLockInteractor) component.createInteractor(user, service, context));
  }

  @Override
  public SubscribeLockInteractor get() {
    // Providers are queried left to right, repository first, once per call.
    return newInstance(component, userProvider.get(), serviceProvider.get(), contextProvider.get());
  }
}
