/*
 * Builds the UserDeletionInteractorInterface by passing a Repository, a UserService, an
 * AuthService and a CoroutineContext to UserDeletionModule.createUserDeletionInteractor. get pulls
 * one value from each provider and hands them to provideInstance, the one site of the module call
 * and its null check. UserDeletionViewModel_Factory takes the same interface type, so this factory
 * can feed it.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.userdeletion.UserDeletionInteractorInterface;
import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.domain.service.auth.AuthService;
import ru.dalretra.mobile.domain.service.user.UserService;

public final class UserDeletionInteractor_Factory implements PresenterProvider<UserDeletionInteractorInterface> {
  public UserDeletionInteractor_Factory(UserDeletionModule module,
      PresenterProvider<Repository> modelProvider,
      PresenterProvider<UserService> userServiceProvider,
      PresenterProvider<AuthService> authServiceProvider,
      PresenterProvider<CoroutineContext> contextProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.userServiceProvider = userServiceProvider;
    this.authServiceProvider = authServiceProvider;
    this.contextProvider = contextProvider;
  }

  private final UserDeletionModule module;

  private final PresenterProvider<Repository> modelProvider;

  private final PresenterProvider<UserService> userServiceProvider;

  /**
   * Supplies the AuthService, the third module argument.
   */
  private final PresenterProvider<AuthService> authServiceProvider;

  private final PresenterProvider<CoroutineContext> contextProvider;

  @Override
  public UserDeletionInteractorInterface get() {
    // Providers are queried once each, in the order repository, user service, auth service,
    // context. Nothing is cached, so each get repeats the module call.
    return provideInstance(module, modelProvider.get(), userServiceProvider.get(), authServiceProvider.get(), contextProvider.get());
  }

  public static UserDeletionInteractor_Factory create(UserDeletionModule module,
      PresenterProvider<Repository> modelProvider,
      PresenterProvider<UserService> userServiceProvider,
      PresenterProvider<AuthService> authServiceProvider,
      PresenterProvider<CoroutineContext> contextProvider) {
    return new UserDeletionInteractor_Factory(module, modelProvider, userServiceProvider, authServiceProvider, contextProvider);
  }

  /**
   * Callable without a factory instance when all four dependencies are already at hand.
   */
  public static UserDeletionInteractorInterface provideInstance(UserDeletionModule module,
      Repository model, UserService userService, AuthService authService,
      CoroutineContext context) {
    // A null from the module raises a NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createUserDeletionInteractor(model, userService, authService, context));
  }
}
