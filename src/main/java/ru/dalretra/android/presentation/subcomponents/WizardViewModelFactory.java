/*
 * Yields a WizardViewModel. get() reads a WizardInteractor2 from interactorProvider and a
 * WizardViewModelProvider from routerProvider. The static provide method passes both to
 * module.createViewModel and rejects a null result.
 */
package ru.dalretra.android.presentation.subcomponents;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import ru.dalretra.mobile.domain.interactor.wizard.WizardInteractor2;
import ru.dalretra.mobile.presentation.presenter.wizard.WizardViewModel;
import ru.dalretra.mobile.presentation.presenter.wizard.WizardViewModelProvider;

public final class WizardViewModelFactory implements Provider {
  private final WizardModule module;

  private final Provider interactorProvider;

  /**
   * Supplies the WizardViewModelProvider argument; get() casts its value to that type.
   */
  private final Provider routerProvider;

  public WizardViewModelFactory(WizardModule module, Provider interactorProvider,
      Provider routerProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
    this.routerProvider = routerProvider;
  }

  public static WizardViewModelFactory create(WizardModule module,
      Provider interactorProvider, Provider routerProvider) {
    return new WizardViewModelFactory(module, interactorProvider, routerProvider);
  }

  public static WizardViewModel provideWizardViewModel(WizardModule module, WizardInteractor2 wizardInteractor,
      WizardViewModelProvider router) {
    // checkNotNullFromProvides throws a NullPointerException if createViewModel returns null.
    return Preconditions.checkNotNullFromProvides(module.createViewModel(wizardInteractor, router));
  }

  @Override
  public WizardViewModel get() {
    // Both providers are queried on each call, interactorProvider first. A mismatched type throws
    // ClassCastException before the view model is built.
    return provideWizardViewModel(module, (WizardInteractor2) interactorProvider.get(), (WizardViewModelProvider) routerProvider.get());
  }
}
