/*
 * Produces a RowDetailPresenter from one RowDetailInteractor obtained through a provider, leaving
 * construction to the report row detail subcomponent. The static provide can be used directly with
 * an existing interactor. get resolves the interactor first, and provide throws
 * NullPointerException if the subcomponent returns null.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail.RowDetailInteractor;
import ru.dalretra.mobile.presentation.presenter.smartbudget.rowdetail.RowDetailPresenter;

public final class SmartBudgetRowDetailPresenterFactory implements PresenterProvider {
  private final ReportRowDetailSubcomponent module;

  /**
   * get casts its result to RowDetailInteractor, the type SmartBudgetRowDetailInteractorFactory
   * returns.
   */
  private final PresenterProvider interactor;

  public SmartBudgetRowDetailPresenterFactory(ReportRowDetailSubcomponent module,
      PresenterProvider interactor) {
    this.module = module;
    this.interactor = interactor;
  }

  public static SmartBudgetRowDetailPresenterFactory create(
      ReportRowDetailSubcomponent module, PresenterProvider interactor) {
    return new SmartBudgetRowDetailPresenterFactory(module, interactor);
  }

  public static RowDetailPresenter provide(ReportRowDetailSubcomponent module,
      RowDetailInteractor interactor) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createReportRowDetailPresenter(interactor));
  }
 
  @Override
  public RowDetailPresenter get() {
    return provide(module, (RowDetailInteractor) interactor.get());
  }
}
