/*
 * Creates AuthViewModel instances by passing an AuthInteractor2, LocalizedStrings and an
 * OnboardingAnalyticsDecorator to AuthModule.createAuthViewModel. get resolves the three providers
 * in order and delegates to provideInstance, which makes the module call and the null check.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.auth.AuthInteractor2;
import ru.dalretra.mobile.presentation.LocalizedStrings;
import ru.dalretra.mobile.presentation.presenter.OnboardingAnalyticsDecorator;
import ru.dalretra.mobile.presentation.presenter.auth.AuthViewModel;

public final class AuthViewModel_Factory implements PresenterProvider<AuthViewModel> {
  public AuthViewModel_Factory(AuthModule module,
      PresenterProvider<AuthInteractor2> interactorProvider,
      PresenterProvider<LocalizedStrings> viewProvider,
      PresenterProvider<OnboardingAnalyticsDecorator> analyticsDecoratorProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
    this.viewProvider = viewProvider;
    this.analyticsDecoratorProvider = analyticsDecoratorProvider;
  }

  private final AuthModule module;

  private final PresenterProvider<AuthInteractor2> interactorProvider;

  /**
   * Supplies the LocalizedStrings value, passed second to createAuthViewModel.
   */
  private final PresenterProvider<LocalizedStrings> viewProvider;

  private final PresenterProvider<OnboardingAnalyticsDecorator> analyticsDecoratorProvider;

  @Override
  public AuthViewModel get() {
    // AuthInteractor_Factory returns AuthInteractor2, so it can serve as interactorProvider. In
    // that case each call here also runs that interactor's module chain, since neither class
    // caches.
    return provideInstance(module, interactorProvider.get(), viewProvider.get(), analyticsDecoratorProvider.get());
  }

  public static AuthViewModel_Factory create(AuthModule module,
      PresenterProvider<AuthInteractor2> interactorProvider,
      PresenterProvider<LocalizedStrings> viewProvider,
      PresenterProvider<OnboardingAnalyticsDecorator> analyticsDecoratorProvider) {
    return new AuthViewModel_Factory(module, interactorProvider, viewProvider, analyticsDecoratorProvider);
  }

  public static AuthViewModel provideInstance(AuthModule module, AuthInteractor2 interactor,
      LocalizedStrings view, OnboardingAnalyticsDecorator analyticsDecorator) {
    // Throws NullPointerException instead of returning null when the module yields null.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createAuthViewModel(interactor, view, analyticsDecorator));
  }
}
