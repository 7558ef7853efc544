package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.android.domain.UsersManager;
import ru.dalretra.mobile.domain.service.user.UserService;

/**
 * Supplies a UsersManager from the module, a UserService and a CoroutineContext. Here userProvider
 * yields a UserService, not a data source as it does in UserServiceProvider.
 */
public final class UsersManagerProvider implements dc.a_2 {
  private final UserModule module;

  private final dc.a_2 userProvider;

  private final dc.a_2 contextProvider;

  public UsersManagerProvider(final UserModule module,
                              final dc.a_2 userProvider,
                              final dc.a_2 contextProvider) {
    this.module = module;
    this.userProvider = userProvider;
    this.contextProvider = contextProvider;
  }

  public static UsersManagerProvider create(final UserModule module,
                                            dc.a_2 userProvider,
                                            dc.a_2 contextProvider) {
    return new UsersManagerProvider(module,
        userProvider,
        contextProvider);
  }

  public static UsersManager provideUsersManager(final UserModule module,
                                                 UserService userService,
                                                 CoroutineContext context) {
    return gb.c_2.d(module.createUsersManager(userService, context));
  }

  @Override
  public UsersManager get() {
    return provideUsersManager(
        module,
        (UserService) userProvider.get(),
        (CoroutineContext) contextProvider.get()
    );
  }
}
