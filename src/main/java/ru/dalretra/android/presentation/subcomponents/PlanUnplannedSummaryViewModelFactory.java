/*
 * Creates a PlanUnplannedSummaryViewModel by passing an UnplannedSummaryInteractor and
 * LocalizedStrings to PlanUnplannedSummaryModule.providePlanUnplannedSummaryViewModel. Both inputs
 * come from providers kept since construction and are fetched fresh on each get(), interactor
 * first. The static create builds the factory, and newInstance builds the view model directly from
 * ready values; both share the same null check on the module result.
 */
package ru.dalretra.android.presentation.subcomponents;

import static dagger.internal.Preconditions.checkNotNull;

import inject.PresenterProvider;

import ru.dalretra.mobile.domain.interactor.plan.unplannedsummary.UnplannedSummaryInteractor;
import ru.dalretra.mobile.presentation.LocalizedStrings;
import ru.dalretra.mobile.presentation.presenter.plan.unplannedsummary.PlanUnplannedSummaryViewModel;

public final class PlanUnplannedSummaryViewModelFactory implements PresenterProvider<PlanUnplannedSummaryViewModel> {
  private final PlanUnplannedSummaryModule module;

  private final PresenterProvider<UnplannedSummaryInteractor> interactorProvider;

  /**
   * Supplies LocalizedStrings for the view model, despite the presenter name.
   */
  private final PresenterProvider<LocalizedStrings> presenterProvider;

  public PlanUnplannedSummaryViewModelFactory(PlanUnplannedSummaryModule module,
      PresenterProvider<UnplannedSummaryInteractor> interactorProvider,
      PresenterProvider<LocalizedStrings> presenterProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
    this.presenterProvider = presenterProvider;
  }

  public static PlanUnplannedSummaryViewModelFactory create(PlanUnplannedSummaryModule module,
      PresenterProvider<UnplannedSummaryInteractor> interactorProvider,
      PresenterProvider<LocalizedStrings> presenterProvider) {
    return new PlanUnplannedSummaryViewModelFactory(module, interactorProvider, presenterProvider);
  }

  public static PlanUnplannedSummaryViewModel newInstance(PlanUnplannedSummaryModule module,
      UnplannedSummaryInteractor interactor, LocalizedStrings presenter) {
    // checkNotNull throws NullPointerException when the module returns null and otherwise returns
    // the same reference.
    return checkNotNull(module.providePlanUnplannedSummaryViewModel(interactor, presenter));
  }

  @Override
  public PlanUnplannedSummaryViewModel get() {
    return newInstance(module, interactorProvider.get(), presenterProvider.get());
  }
}
