/*
 * Produces a WizardCurrencyViewModel from a CurrencyInteractor and an
 * OnboardingAnalyticsDecorator, both drawn from providers on each get(). The pair goes through the
 * static newInstance to WizardCurrencyModule.provideWizardCurrencyViewModel, and a null result
 * throws NullPointerException. With a WizardCurrencyInteractorFactory as the interactor provider,
 * one view-model request also triggers one interactor build.
 */
package ru.dalretra.android.presentation.subcomponents;

import static dagger.internal.Preconditions.checkNotNull;

import inject.PresenterProvider;

import ru.dalretra.mobile.domain.interactor.wizard.currency.CurrencyInteractor;
import ru.dalretra.mobile.presentation.presenter.OnboardingAnalyticsDecorator;
import ru.dalretra.mobile.presentation.presenter.wizard.currency.WizardCurrencyViewModel;

public final class WizardCurrencyViewModelFactory implements PresenterProvider<WizardCurrencyViewModel> {
  private final WizardCurrencyModule component;

  private final PresenterProvider<CurrencyInteractor> interactorProvider;

  /**
   * Supplies the OnboardingAnalyticsDecorator, passed second to the module.
   */
  private final PresenterProvider<OnboardingAnalyticsDecorator> decoratorProvider;

  public WizardCurrencyViewModelFactory(WizardCurrencyModule component,
      PresenterProvider<CurrencyInteractor> interactorProvider,
      PresenterProvider<OnboardingAnalyticsDecorator> decoratorProvider) {
    this.component = component;
    this.interactorProvider = interactorProvider;
    this.decoratorProvider = decoratorProvider;
  }

  public static WizardCurrencyViewModelFactory create(WizardCurrencyModule component,
      PresenterProvider<CurrencyInteractor> interactorProvider,
      PresenterProvider<OnboardingAnalyticsDecorator> decoratorProvider) {
    return new WizardCurrencyViewModelFactory(component, interactorProvider, decoratorProvider);
  }

  public static WizardCurrencyViewModel newInstance(WizardCurrencyModule component,
      CurrencyInteractor interactor, OnboardingAnalyticsDecorator decorator) {
    return checkNotNull(component.provideWizardCurrencyViewModel(interactor, decorator));
  }

  @Override
  public WizardCurrencyViewModel get() {
    // Interactor first, then decorator; each provider is called exactly once per call.
    return newInstance(component, interactorProvider.get(), decoratorProvider.get());
  }
}
