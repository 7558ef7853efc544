/*
 * Supplies a PasswordRecoveryViewModel. get() draws an AuthService and LocalizedStrings from its
 * two providers, and the static provide method hands them to the AuthModule's
 * createPasswordRecoveryViewModel. It throws a NullPointerException if the module yields null. No
 * instance is kept, so each get() builds through the module again.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.service.auth.AuthService;
import ru.dalretra.mobile.presentation.LocalizedStrings;
import ru.dalretra.mobile.presentation.presenter.auth.passwordrecovery.PasswordRecoveryViewModel;

public final class PasswordRecoveryViewModelFactory implements PresenterProvider<PasswordRecoveryViewModel> {
  private final AuthModule component;

  private final PresenterProvider<AuthService> authServiceProvider;

  /**
   * Its LocalizedStrings value becomes the module's second argument, after the AuthService.
   */
  private final PresenterProvider<LocalizedStrings> presentationContextProvider;

  public PasswordRecoveryViewModelFactory(AuthModule component,
      PresenterProvider<AuthService> authServiceProvider,
      PresenterProvider<LocalizedStrings> presentationContextProvider) {
    this.component = component;
    this.authServiceProvider = authServiceProvider;
    this.presentationContextProvider = presentationContextProvider;
  }

  @Override
  public PasswordRecoveryViewModel get() {
    // authServiceProvider is asked first; an exception there stops the call before
    // presentationContextProvider or the module is reached.
    return providePasswordRecoveryViewModel(component, authServiceProvider.get(), presentationContextProvider.get());
  }

  public static PasswordRecoveryViewModelFactory create(AuthModule component,
      PresenterProvider<AuthService> authServiceProvider,
      PresenterProvider<LocalizedStrings> presentationContextProvider) {
    return new PasswordRecoveryViewModelFactory(component, authServiceProvider, presentationContextProvider);
  }

  public static PasswordRecoveryViewModel providePasswordRecoveryViewModel(AuthModule instance,
      AuthService authService, LocalizedStrings presentationContext) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createPasswordRecoveryViewModel(authService, presentationContext));
  }
}
