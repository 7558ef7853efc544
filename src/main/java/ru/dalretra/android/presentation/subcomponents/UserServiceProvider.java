package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.mobile.domain.service.user.UserActivationManager;
import ru.dalretra.mobile.domain.service.user.UserDataSource;
import ru.dalretra.mobile.domain.service.user.UserService;

/**
 * Supplies a UserService built by the module from a UserDataSource and a UserActivationManager.
 * Nothing is stored here, so each get() resolves both providers and calls the module again.
 */
public final class UserServiceProvider implements dc.a_2 {
  private final UserModule module;

  private final dc.a_2 userProvider;

  private final dc.a_2 authProvider;

  public UserServiceProvider(final UserModule module,
                             final dc.a_2 userProvider,
                             final dc.a_2 authProvider) {
    this.module = module;
    this.userProvider = userProvider;
    this.authProvider = authProvider;
  }

  public static UserServiceProvider create(final UserModule module,
                                           dc.a_2 userProvider,
                                           dc.a_2 authProvider) {
    return new UserServiceProvider(module,
        userProvider,
        authProvider);
  }

  public static UserService provideUserService(final UserModule module,
                                               UserDataSource userDataSource,
                                               UserActivationManager userActivationManager) {
    return gb.c_2.d(module.createUserService(userDataSource, userActivationManager));
  }

  @Override
  public UserService get() {
    return provideUserService(
        module,
        (UserDataSource) userProvider.get(),
        (UserActivationManager) authProvider.get()
    );
  }
}
