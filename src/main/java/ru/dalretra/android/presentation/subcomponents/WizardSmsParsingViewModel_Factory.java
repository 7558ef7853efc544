/*
 * Builds a WizardSmsParsingViewModel from an SmsParsingInteractor and an
 * OnboardingAnalyticsDecorator via WizardSmsParsingModule.createWizardSmsParsingViewModel. get
 * resolves both providers in order and delegates to provideInstance, which makes the module call
 * and null-checks the result.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.wizard.smsparsing.SmsParsingInteractor;
import ru.dalretra.mobile.presentation.presenter.OnboardingAnalyticsDecorator;
import ru.dalretra.mobile.presentation.presenter.wizard.smsparsing.WizardSmsParsingViewModel;

public final class WizardSmsParsingViewModel_Factory implements PresenterProvider<WizardSmsParsingViewModel> {
  private final WizardSmsParsingModule module;

  private final PresenterProvider<SmsParsingInteractor> interactorProvider;

  /**
   * Supplies the OnboardingAnalyticsDecorator, the same type AuthViewModel_Factory takes.
   */
  private final PresenterProvider<OnboardingAnalyticsDecorator> decoratorProvider;

  public WizardSmsParsingViewModel_Factory(WizardSmsParsingModule module,
      PresenterProvider<SmsParsingInteractor> interactorProvider,
      PresenterProvider<OnboardingAnalyticsDecorator> decoratorProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
    this.decoratorProvider = decoratorProvider;
  }

  @Override
  public WizardSmsParsingViewModel get() {
    // The interactor provider is asked first. Nothing is cached, so each call builds through the
    // module again.
    return provideInstance(module, interactorProvider.get(), decoratorProvider.get());
  }

  public static WizardSmsParsingViewModel_Factory create(WizardSmsParsingModule module,
      PresenterProvider<SmsParsingInteractor> interactorProvider,
      PresenterProvider<OnboardingAnalyticsDecorator> decoratorProvider) {
    return new WizardSmsParsingViewModel_Factory(module, interactorProvider, decoratorProvider);
  }

  public static WizardSmsParsingViewModel provideInstance(WizardSmsParsingModule module,
      SmsParsingInteractor interactor, OnboardingAnalyticsDecorator decorator) {
    // Throws NullPointerException if the module returns null.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createWizardSmsParsingViewModel(interactor, decorator));
  }
}
