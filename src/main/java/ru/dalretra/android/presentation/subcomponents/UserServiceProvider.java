/*
 * Creates a UserService by resolving a UserDataSource from userProvider and a
 * UserActivationManager from authProvider. Both are passed to UserModule.createUserService through
 * the static provideUserService. create and the constructor only store references. get() repeats
 * the resolution and the module call each time, and this class does no caching.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.mobile.domain.service.user.UserActivationManager;
import ru.dalretra.mobile.domain.service.user.UserDataSource;
import ru.dalretra.mobile.domain.service.user.UserService;

public final class UserServiceProvider implements javax.inject.Provider {
  private final UserModule module;

  private final javax.inject.Provider userProvider;

  private final javax.inject.Provider authProvider;

  public UserServiceProvider(final UserModule module,
                             final javax.inject.Provider userProvider,
                             final javax.inject.Provider authProvider) {
    this.module = module;
    this.userProvider = userProvider;
    this.authProvider = authProvider;
  }

  public static UserServiceProvider create(final UserModule module,
                                           javax.inject.Provider userProvider,
                                           javax.inject.Provider authProvider) {
    return new UserServiceProvider(module,
        userProvider,
        authProvider);
  }

  public static UserService provideUserService(final UserModule module,
                                               UserDataSource userDataSource,
                                               UserActivationManager userActivationManager) {
    // Throws NullPointerException if createUserService returns null.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createUserService(userDataSource, userActivationManager));
  }

  @Override
  public UserService get() {
    // Both casts happen in argument order. An authProvider that yields anything other than a
    // UserActivationManager fails here with a ClassCastException.
    return provideUserService(
        module,
        (UserDataSource) userProvider.get(),
        (UserActivationManager) authProvider.get()
    );
  }
}
