/*
 * Builds a UsersManager from a UserService and a CoroutineContext, resolved from userProvider and
 * contextProvider, through UserModule.createUsersManager. The constructor and create only store
 * references. Each get() resolves both providers and calls the module again, so nothing is kept
 * between calls.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.android.domain.UsersManager;
import ru.dalretra.mobile.domain.service.user.UserService;

public final class UsersManagerProvider implements javax.inject.Provider {
  private final UserModule module;

  private final javax.inject.Provider userProvider;

  private final javax.inject.Provider contextProvider;

  public UsersManagerProvider(final UserModule module,
                              final javax.inject.Provider userProvider,
                              final javax.inject.Provider contextProvider) {
    this.module = module;
    this.userProvider = userProvider;
    this.contextProvider = contextProvider;
  }

  public static UsersManagerProvider create(final UserModule module,
                                            javax.inject.Provider userProvider,
                                            javax.inject.Provider contextProvider) {
    return new UsersManagerProvider(module,
        userProvider,
        contextProvider);
  }

  public static UsersManager provideUsersManager(final UserModule module,
                                                 UserService userService,
                                                 CoroutineContext context) {
    // A null UsersManager from the module becomes a NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createUsersManager(userService, context));
  }

  @Override
  public UsersManager get() {
    // userProvider must supply a UserService, which is the type UserServiceProvider.get() returns,
    // not the UserDataSource that UserServiceProvider's own userProvider yields. A wrong type
    // fails here with a ClassCastException.
    return provideUsersManager(
        module,
        (UserService) userProvider.get(),
        (CoroutineContext) contextProvider.get()
    );
  }
}
