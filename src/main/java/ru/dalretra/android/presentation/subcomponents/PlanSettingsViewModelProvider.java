/*
 * Builds a PlanSettingsViewModel from a PlanSettingsData and a LocalizedStrings taken from two raw
 * providers, using PlanSettingsComponent.createPlanSettingsViewModel. create and the constructor
 * only keep the references. get() resolves both providers in order and delegates to the static
 * provideViewModel, which can also be called with values that are already resolved.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.mobile.domain.interactor.plan.settings.PlanSettingsData;
import ru.dalretra.mobile.presentation.LocalizedStrings;
import ru.dalretra.mobile.presentation.presenter.plan.settings.PlanSettingsViewModel;

public final class PlanSettingsViewModelProvider implements javax.inject.Provider {
  private final PlanSettingsComponent module;

  private final javax.inject.Provider interactorProvider;

  private final javax.inject.Provider presenterProvider;
  
  public PlanSettingsViewModelProvider(PlanSettingsComponent module,
          javax.inject.Provider interactorProvider,
          javax.inject.Provider presenterProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
    this.presenterProvider = presenterProvider;
  }
  
  public static PlanSettingsViewModelProvider create(PlanSettingsComponent module,
      javax.inject.Provider interactorProvider,
      javax.inject.Provider presenterProvider) {
    return new PlanSettingsViewModelProvider(module, interactorProvider, presenterProvider);
  }
  
  public static PlanSettingsViewModel provideViewModel(
      PlanSettingsComponent module,
      PlanSettingsData interactor,
      LocalizedStrings resources) {
    // The module's result must be non-null; a null triggers a NullPointerException here.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createPlanSettingsViewModel(interactor, resources));
  }
  
  @Override
  public PlanSettingsViewModel get() {
    // interactorProvider must yield PlanSettingsData and presenterProvider must yield
    // LocalizedStrings. Because the providers are untyped, a mismatch only shows up now, as a
    // ClassCastException.
    return provideViewModel(
        module, 
        (ru.dalretra.mobile.domain.interactor.plan.settings.PlanSettingsData) interactorProvider.get(), 
        (ru.dalretra.mobile.presentation.LocalizedStrings) presenterProvider.get()
    );
  }
}
