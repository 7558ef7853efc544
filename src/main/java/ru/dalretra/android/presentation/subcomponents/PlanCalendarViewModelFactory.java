/*
 * Supplies a PlanCalendarViewModel built by PlanCalendarModule.providePlanCalendarViewModel from a
 * PlanCalendarInteractor2 and LocalizedStrings. PlanCalendarInteractorFactory implements the
 * interactor provider type, so it can fill that slot; each get() then builds an interactor ahead
 * of the view model. A null from the module raises NullPointerException.
 */
package ru.dalretra.android.presentation.subcomponents;

import static dagger.internal.Preconditions.checkNotNull;

import inject.PresenterProvider;

import ru.dalretra.mobile.domain.interactor.plan.calendar.PlanCalendarInteractor2;
import ru.dalretra.mobile.presentation.LocalizedStrings;
import ru.dalretra.mobile.presentation.presenter.plan.calendar.PlanCalendarViewModel;

public final class PlanCalendarViewModelFactory implements PresenterProvider<PlanCalendarViewModel> {
  private final PlanCalendarModule component;

  private final PresenterProvider<PlanCalendarInteractor2> interactorProvider;

  /**
   * Despite its name, this supplies the LocalizedStrings passed as the second module argument, not
   * a presenter.
   */
  private final PresenterProvider<LocalizedStrings> presenterProvider;

  public PlanCalendarViewModelFactory(PlanCalendarModule component,
      PresenterProvider<PlanCalendarInteractor2> interactorProvider,
      PresenterProvider<LocalizedStrings> presenterProvider) {
    this.component = component;
    this.interactorProvider = interactorProvider;
    this.presenterProvider = presenterProvider;
  }

  public static PlanCalendarViewModelFactory create(PlanCalendarModule component,
      PresenterProvider<PlanCalendarInteractor2> interactorProvider,
      PresenterProvider<LocalizedStrings> presenterProvider) {
    return new PlanCalendarViewModelFactory(component, interactorProvider, presenterProvider);
  }

  public static PlanCalendarViewModel newInstance(PlanCalendarModule component,
      PlanCalendarInteractor2 interactor, LocalizedStrings presenter) {
    return checkNotNull(component.providePlanCalendarViewModel(interactor, presenter));
  }

  @Override
  public PlanCalendarViewModel get() {
    // The interactor is fetched before the strings, one of each per call.
    return newInstance(component, interactorProvider.get(), presenterProvider.get());
  }
}
