/*
 * Supplies a SubscriptionInteractor. get() takes a SubscriptionService and a CoroutineContext from
 * the two providers. The static provide method passes them to the WizardSubscriptionModule's
 * createWizardSubscriptionInteractor and throws a NullPointerException on a null result.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import kotlin.coroutines.CoroutineContext;
import ru.dalretra.mobile.domain.interactor.wizard.subscription.SubscriptionInteractor;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService;

/**
 * Its result type matches the interactor parameter of WizardSubscriptionViewModelFactory, which
 * uses the same module type, so one can feed the other.
 */
public final class SubscriptionWizardInteractorFactory implements PresenterProvider<SubscriptionInteractor> {
  private final WizardSubscriptionModule component;

  private final PresenterProvider<SubscriptionService> serviceProvider;

  private final PresenterProvider<CoroutineContext> contextProvider;

  public SubscriptionWizardInteractorFactory(WizardSubscriptionModule component,
      PresenterProvider<SubscriptionService> serviceProvider,
      PresenterProvider<CoroutineContext> contextProvider) {
    this.component = component;
    this.serviceProvider = serviceProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public SubscriptionInteractor get() {
    // Both providers are asked on every call, service first, and a new module call follows each
    // time.
    return provideSubscriptionWizardInteractor(component, serviceProvider.get(), contextProvider.get());
  }

  public static SubscriptionWizardInteractorFactory create(WizardSubscriptionModule component,
      PresenterProvider<SubscriptionService> serviceProvider,
      PresenterProvider<CoroutineContext> contextProvider) {
    return new SubscriptionWizardInteractorFactory(component, serviceProvider, contextProvider);
  }

  public static SubscriptionInteractor provideSubscriptionWizardInteractor(
      WizardSubscriptionModule instance, SubscriptionService subscriptionService,
      CoroutineContext serviceContext) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createWizardSubscriptionInteractor(subscriptionService, serviceContext));
  }
}
