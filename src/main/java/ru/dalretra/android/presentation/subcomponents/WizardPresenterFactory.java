/*
 * Supplies a WizardViewModelProvider from WizardModule.createStepViewModelProvider. Unlike the
 * typed factories beside it, it holds six raw PresenterProvider references and passes the
 * providers themselves to the module, never calling get() on any of them. Resolving those
 * dependencies, and when to do so, is left to the module and the object it returns. A null result
 * from the module raises NullPointerException in newInstance.
 */
package ru.dalretra.android.presentation.subcomponents;

import static dagger.internal.Preconditions.checkNotNull;

import inject.PresenterProvider;

import ru.dalretra.mobile.presentation.presenter.wizard.WizardViewModelProvider;

public final class WizardPresenterFactory implements PresenterProvider<WizardViewModelProvider> {
  private final WizardModule component;

  /**
   * Raw type, so no element type is checked at compile time for this provider or the five below.
   */
  private final PresenterProvider interactorProvider;

  private final PresenterProvider schedulerProvider;

  private final PresenterProvider contextProvider;

  private final PresenterProvider viewProvider;

  private final PresenterProvider storageProvider;

  private final PresenterProvider analyticsProvider;

  public WizardPresenterFactory(WizardModule component,
      PresenterProvider interactorProvider, PresenterProvider schedulerProvider,
      PresenterProvider contextProvider, PresenterProvider viewProvider,
      PresenterProvider storageProvider,
      PresenterProvider analyticsProvider) {
    this.component = component;
    this.interactorProvider = interactorProvider;
    this.schedulerProvider = schedulerProvider;
    this.contextProvider = contextProvider;
    this.viewProvider = viewProvider;
    this.storageProvider = storageProvider;
    this.analyticsProvider = analyticsProvider;
  }

  public static WizardPresenterFactory create(WizardModule component,
      PresenterProvider interactorProvider, PresenterProvider schedulerProvider,
      PresenterProvider contextProvider, PresenterProvider viewProvider,
      PresenterProvider storageProvider,
      PresenterProvider analyticsProvider) {
    return new WizardPresenterFactory(component, interactorProvider, schedulerProvider, contextProvider,
        viewProvider, storageProvider, analyticsProvider);
  }

  /**
   * Takes providers rather than resolved values, so calling it performs no dependency lookups of
   * its own.
   */
  public static WizardViewModelProvider newInstance(WizardModule component,
      PresenterProvider interactorProvider, PresenterProvider schedulerProvider,
      PresenterProvider contextProvider, PresenterProvider viewProvider,
      PresenterProvider storageProvider,
      PresenterProvider analyticsProvider) {
    return checkNotNull(component.createStepViewModelProvider(interactorProvider, schedulerProvider, contextProvider, viewProvider, storageProvider, analyticsProvider));
  }

  @Override
  public WizardViewModelProvider get() {
    // Passes the stored providers in constructor order, and the module receives the same provider
    // objects on every call.
    return newInstance(component, interactorProvider, schedulerProvider, contextProvider, viewProvider,
        storageProvider, analyticsProvider);
  }
}
