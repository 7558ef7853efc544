/*
 * Builds a WizardInteractor2 from a Preferences, a Repository and a CoroutineContext resolved from
 * three raw providers, using OnboardingComponent.createWizardInteractor. It takes the same
 * OnboardingComponent type as PreferencesProvider, and both resolve a Preferences from a field
 * named preferencesProvider. create and the constructor only store references. Each get() resolves
 * every provider and calls the module again, with nothing cached.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.data.Preferences;
import ru.dalretra.mobile.domain.interactor.wizard.WizardInteractor2;
import ru.dalretra.mobile.domain.model.Repository;

public final class WizardInteractorProvider implements javax.inject.Provider {
  private final OnboardingComponent module;

  private final javax.inject.Provider preferencesProvider;

  private final javax.inject.Provider domainModelProvider;

  private final javax.inject.Provider contextProvider;

  public WizardInteractorProvider(
          OnboardingComponent module,
          javax.inject.Provider preferencesProvider,
          javax.inject.Provider domainModelProvider,
          javax.inject.Provider contextProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
    this.domainModelProvider = domainModelProvider;
    this.contextProvider = contextProvider;
  }
  
  public static WizardInteractorProvider create(
      OnboardingComponent module, 
      javax.inject.Provider preferencesProvider,
      javax.inject.Provider domainModelProvider,
      javax.inject.Provider contextProvider) {
    return new WizardInteractorProvider(module, preferencesProvider, domainModelProvider, contextProvider);
  }
  
  public static WizardInteractor2 provideInteractor(OnboardingComponent module,
      Preferences preferences, Repository Repository, CoroutineContext CoroutineContext) {
    // The module's result is checked, and a null throws NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createWizardInteractor(preferences, Repository, CoroutineContext));
  }
  
  @Override
  public WizardInteractor2 get() {
    // Providers are called left to right, and their casts must match: Preferences, then
    // Repository, then CoroutineContext. Otherwise a ClassCastException is thrown here.
    return provideInteractor(
        module, 
        (Preferences) preferencesProvider.get(), 
        (Repository) domainModelProvider.get(), 
        (CoroutineContext) contextProvider.get()
    );
  }
}
