/*
 * Builds a RowDetailEditPresenter by passing a RowDetailDataSource to
 * ReportRowEditModule.createReportRowEditPresenter. get fetches the data source and forwards it to
 * provideInstance, which makes the module call and the null check.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail.RowDetailDataSource;
import ru.dalretra.mobile.presentation.presenter.smartbudget.rowdetail.RowDetailEditPresenter;

public final class SmartBudgetRowDetailPresenter_Factory implements PresenterProvider<RowDetailEditPresenter> {
  public SmartBudgetRowDetailPresenter_Factory(ReportRowEditModule module,
      PresenterProvider<RowDetailDataSource> interactorProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
  }

  private final ReportRowEditModule module;

  /**
   * SmartBudgetRowDetailInteractor_Factory returns RowDetailDataSource, so it can be given here.
   */
  private final PresenterProvider<RowDetailDataSource> interactorProvider;

  @Override
  public RowDetailEditPresenter get() {
    return provideInstance(module, interactorProvider.get());
  }

  public static SmartBudgetRowDetailPresenter_Factory create(ReportRowEditModule module,
      PresenterProvider<RowDetailDataSource> interactorProvider) {
    return new SmartBudgetRowDetailPresenter_Factory(module, interactorProvider);
  }

  public static RowDetailEditPresenter provideInstance(ReportRowEditModule module,
      RowDetailDataSource interactor) {
    // Throws NullPointerException rather than returning null.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createReportRowEditPresenter(interactor));
  }
}
