/*
 * Builds the user info interactor, typed as UserInfoInteractorInput, from eight collaborators.
 * These are a Repository, the DalreTraAPI, a DataSyncService, an AuthService, a CoroutineContext,
 * an EventBus, a SubscriptionService and a SubscriptionProduct.Billing. The constructor and create
 * only keep the module and the eight providers. get resolves and casts each one and passes them to
 * the static provide, which calls the module and throws NullPointerException on a null result.
 * UserInfoPresenterFactory consumes the same UserInfoInteractorInput type.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import app.changes.EventBus;
import inject.PresenterProvider;
import ru.dalretra.mobile.data.repository.DalreTraAPI;
import ru.dalretra.mobile.domain.interactor.userinfo.UserInfoInteractorInput;
import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.domain.service.auth.AuthService;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService;
import sync.DataSyncService;

public final class UserInfoInteractorFactory implements PresenterProvider {
  private final UserInfoModule module;

  private final PresenterProvider model;

  /**
   * Supplies the DalreTraAPI argument.
   */
  private final PresenterProvider api;

  /**
   * Supplies the DataSyncService argument.
   */
  private final PresenterProvider session;

  private final PresenterProvider authService;

  private final PresenterProvider context;

  /**
   * Supplies the EventBus argument.
   */
  private final PresenterProvider dependency;

  private final PresenterProvider subscriptionService;

  /**
   * Supplies a SubscriptionProduct.Billing, passed as the last argument.
   */
  private final PresenterProvider billing;

  public UserInfoInteractorFactory(UserInfoModule module, PresenterProvider model,
      PresenterProvider api, PresenterProvider session, PresenterProvider authService,
      PresenterProvider context, PresenterProvider dependency,
      PresenterProvider subscriptionService, PresenterProvider billing) {
    this.module = module;
    this.model = model;
    this.api = api;
    this.session = session;
    this.authService = authService;
    this.context = context;
    this.dependency = dependency;
    this.subscriptionService = subscriptionService;
    this.billing = billing;
  }

  public static UserInfoInteractorFactory create(UserInfoModule module, PresenterProvider model,
      PresenterProvider api, PresenterProvider session, PresenterProvider authService,
      PresenterProvider context, PresenterProvider dependency,
      PresenterProvider subscriptionService, PresenterProvider billing) {
    return new UserInfoInteractorFactory(module, model, api, session, authService, context, dependency, subscriptionService, billing);
  }

  public static UserInfoInteractorInput provide(UserInfoModule module, Repository model,
      DalreTraAPI api, DataSyncService session, AuthService authService, CoroutineContext context,
      EventBus dependency, SubscriptionService subscriptionService, SubscriptionProduct.Billing billing) {
    // All eight arguments reach createUserInfoInteractor in provide's parameter order, and the
    // module must return a non-null interactor.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createUserInfoInteractor(model, api, session, authService, context, dependency, subscriptionService, billing));
  }
 
  @Override
  public UserInfoInteractorInput get() {
    // Each call resolves all eight providers left to right and keeps nothing. A provider that
    // throws or returns a wrong type stops construction here, before the module is called.
    return provide(module, (Repository) model.get(), (DalreTraAPI) api.get(), (DataSyncService) session.get(), (AuthService) authService.get(), (CoroutineContext) context.get(), (EventBus) dependency.get(), (SubscriptionService) subscriptionService.get(), (SubscriptionProduct.Billing) billing.get());
  }
}
