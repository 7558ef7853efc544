/*
 * Builds a PlanModeTunerViewModel from a PlanSettingsStorage and LocalizedStrings via
 * PlanModeTunerModule.createPlanModeTunerViewModel. get resolves both providers, storage first,
 * and delegates to provideInstance for the module call and null check.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.plan.settings.PlanSettingsStorage;
import ru.dalretra.mobile.presentation.LocalizedStrings;
import ru.dalretra.mobile.presentation.presenter.plan.settings.PlanModeTunerViewModel;

public final class PlanModeTunerViewModel_Factory implements PresenterProvider<PlanModeTunerViewModel> {
  public PlanModeTunerViewModel_Factory(PlanModeTunerModule module,
      PresenterProvider<PlanSettingsStorage> interactorProvider,
      PresenterProvider<LocalizedStrings> viewProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
    this.viewProvider = viewProvider;
  }

  private final PlanModeTunerModule module;

  /**
   * PlanSettingsInteractor_Factory in this package yields PlanSettingsStorage, so it fits this
   * slot.
   */
  private final PresenterProvider<PlanSettingsStorage> interactorProvider;

  private final PresenterProvider<LocalizedStrings> viewProvider;

  @Override
  public PlanModeTunerViewModel get() {
    // If the storage provider throws, the strings provider is never asked and no view model is
    // built.
    return provideInstance(module, interactorProvider.get(), viewProvider.get());
  }

  public static PlanModeTunerViewModel_Factory create(PlanModeTunerModule module,
      PresenterProvider<PlanSettingsStorage> interactorProvider,
      PresenterProvider<LocalizedStrings> viewProvider) {
    return new PlanModeTunerViewModel_Factory(module, interactorProvider, viewProvider);
  }

  public static PlanModeTunerViewModel provideInstance(PlanModeTunerModule module,
      PlanSettingsStorage interactor, LocalizedStrings view) {
    // A NullPointerException is raised here if the module returns null.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createPlanModeTunerViewModel(interactor, view));
  }
}
