/*
 * Supplies a WizardSubscriptionViewModel. get() collects a SubscriptionInteractor,
 * LocalizedStrings and an OnboardingAnalyticsDecorator from its three providers. The static
 * provide method passes them to the WizardSubscriptionModule's createWizardSubscriptionViewModel
 * and throws a NullPointerException if that returns null. A SubscriptionWizardInteractorFactory
 * matches interactorProvider's type, so requesting a view model can also build a fresh interactor.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.wizard.subscription.SubscriptionInteractor;
import ru.dalretra.mobile.presentation.LocalizedStrings;
import ru.dalretra.mobile.presentation.presenter.OnboardingAnalyticsDecorator;
import ru.dalretra.mobile.presentation.presenter.wizard.subscription.WizardSubscriptionViewModel;

public final class WizardSubscriptionViewModelFactory implements PresenterProvider<WizardSubscriptionViewModel> {
  private final WizardSubscriptionModule component;

  private final PresenterProvider<SubscriptionInteractor> interactorProvider;

  private final PresenterProvider<LocalizedStrings> presentationContextProvider;

  /**
   * Provides the OnboardingAnalyticsDecorator, passed last to the module as analyticsDecorator.
   */
  private final PresenterProvider<OnboardingAnalyticsDecorator> decoratorProvider;

  public WizardSubscriptionViewModelFactory(WizardSubscriptionModule component,
      PresenterProvider<SubscriptionInteractor> interactorProvider,
      PresenterProvider<LocalizedStrings> presentationContextProvider,
      PresenterProvider<OnboardingAnalyticsDecorator> decoratorProvider) {
    this.component = component;
    this.interactorProvider = interactorProvider;
    this.presentationContextProvider = presentationContextProvider;
    this.decoratorProvider = decoratorProvider;
  }

  @Override
  public WizardSubscriptionViewModel get() {
    // The interactor is fetched first, then the strings, then the decorator; if the interactor
    // provider throws, neither later provider nor the module runs.
    return provideWizardSubscriptionViewModel(component, interactorProvider.get(), presentationContextProvider.get(), decoratorProvider.get());
  }

  public static WizardSubscriptionViewModelFactory create(WizardSubscriptionModule component,
      PresenterProvider<SubscriptionInteractor> interactorProvider,
      PresenterProvider<LocalizedStrings> presentationContextProvider,
      PresenterProvider<OnboardingAnalyticsDecorator> decoratorProvider) {
    return new WizardSubscriptionViewModelFactory(component, interactorProvider, presentationContextProvider, decoratorProvider);
  }

  /**
   * Static entry point for callers that already hold all three dependencies.
   */
  public static WizardSubscriptionViewModel provideWizardSubscriptionViewModel(
      WizardSubscriptionModule instance, SubscriptionInteractor interactor,
      LocalizedStrings presentationContext,
      OnboardingAnalyticsDecorator analyticsDecorator) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createWizardSubscriptionViewModel(interactor, presentationContext, analyticsDecorator));
  }
}
