/*
 * Builds a FamilyAccessInteractor by calling FamilyUsersModule.createFamilyUsersInteractor with a
 * Repository, a UserService and a CoroutineContext. get takes one value from each provider and
 * passes them to the static provideInstance, which calls the module and null-checks the result.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.familyaccess.FamilyAccessInteractor;
import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.domain.service.user.UserService;

public final class FamilyAccessInteractor_Factory implements PresenterProvider<FamilyAccessInteractor> {
  public FamilyAccessInteractor_Factory(FamilyUsersModule module,
      PresenterProvider<Repository> modelProvider,
      PresenterProvider<UserService> userServiceProvider,
      PresenterProvider<CoroutineContext> contextProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.userServiceProvider = userServiceProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Module shared by type with FamilyAccessPresenter_Factory, which turns this factory's
   * interactor into a presenter.
   */
  private final FamilyUsersModule module;

  private final PresenterProvider<Repository> modelProvider;

  private final PresenterProvider<UserService> userServiceProvider;

  private final PresenterProvider<CoroutineContext> contextProvider;

  @Override
  public FamilyAccessInteractor get() {
    // Providers are queried in the order repository, user service, context. An exception from any
    // of them stops the chain before the module is called.
    return provideInstance(module, modelProvider.get(), userServiceProvider.get(), contextProvider.get());
  }

  public static FamilyAccessInteractor_Factory create(FamilyUsersModule module,
      PresenterProvider<Repository> modelProvider,
      PresenterProvider<UserService> userServiceProvider,
      PresenterProvider<CoroutineContext> contextProvider) {
    return new FamilyAccessInteractor_Factory(module, modelProvider, userServiceProvider, contextProvider);
  }

  public static FamilyAccessInteractor provideInstance(FamilyUsersModule module, Repository model,
      UserService userService, CoroutineContext context) {
    // A null interactor from the module causes a NullPointerException here.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createFamilyUsersInteractor(model, userService, context));
  }
}
