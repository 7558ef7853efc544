package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import ru.dalretra.mobile.data.Preferences;
import ru.dalretra.mobile.domain.interactor.wizard.WizardInteractor2;
import ru.dalretra.mobile.domain.model.Repository;

/**
 * Supplies a WizardInteractor2 from Preferences, the Repository (via domainModelProvider) and a
 * CoroutineContext. Nothing is cached; each get() builds through the module again.
 */
public final class WizardInteractorProvider implements dc.a_2 {
  private final OnboardingComponent module;

  private final dc.a_2 preferencesProvider;

  private final dc.a_2 domainModelProvider;

  private final dc.a_2 contextProvider;

  public WizardInteractorProvider(
          OnboardingComponent module,
          dc.a_2 preferencesProvider,
          dc.a_2 domainModelProvider,
          dc.a_2 contextProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
    this.domainModelProvider = domainModelProvider;
    this.contextProvider = contextProvider;
  }
  
  public static WizardInteractorProvider create(
      OnboardingComponent module, 
      dc.a_2 preferencesProvider,
      dc.a_2 domainModelProvider,
      dc.a_2 contextProvider) {
    return new WizardInteractorProvider(module, preferencesProvider, domainModelProvider, contextProvider);
  }
  
  /**
   * The order preferences, repository, context must match createWizardInteractor; the types
   * differ, so a mismatch does not compile.
   */
  public static WizardInteractor2 provideInteractor(OnboardingComponent module,
      Preferences preferences, Repository Repository, CoroutineContext CoroutineContext) {
    return gb.c_2.d(module.createWizardInteractor(preferences, Repository, CoroutineContext));
  }
  
  @Override
  public WizardInteractor2 get() {
    return provideInteractor(
        module, 
        (Preferences) preferencesProvider.get(), 
        (Repository) domainModelProvider.get(), 
        (CoroutineContext) contextProvider.get()
    );
  }
}
