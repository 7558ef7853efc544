/*
 * Builds a PlanIntroViewModel from an interactor and LocalizedStrings obtained through two
 * providers, via the module's providePlanIntroViewModel. get resolves both arguments each time it
 * runs and forwards them to the static provide, which throws NullPointerException if the module
 * returns null.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.plan.intro.PlanIntroInteractor;
import ru.dalretra.mobile.presentation.LocalizedStrings;
import ru.dalretra.mobile.presentation.presenter.plan.intro.PlanIntroViewModel;

public final class PlanIntroViewModelFactory implements PresenterProvider {
  private final PlanIntroModule module;

  /**
   * get casts its result to PlanIntroInteractor.
   */
  private final PresenterProvider interactor;

  /**
   * Supplies the LocalizedStrings argument for the view model.
   */
  private final PresenterProvider view;

  public PlanIntroViewModelFactory(PlanIntroModule module, PresenterProvider interactor,
      PresenterProvider view) {
    this.module = module;
    this.interactor = interactor;
    this.view = view;
  }

  public static PlanIntroViewModelFactory create(PlanIntroModule module,
      PresenterProvider interactor, PresenterProvider view) {
    return new PlanIntroViewModelFactory(module, interactor, view);
  }

  public static PlanIntroViewModel provide(PlanIntroModule module,
      PlanIntroInteractor interactor, LocalizedStrings view) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.providePlanIntroViewModel(interactor, view));
  }
 
  @Override
  public PlanIntroViewModel get() {
    return provide(module, (PlanIntroInteractor) interactor.get(), (LocalizedStrings) view.get());
  }
}
