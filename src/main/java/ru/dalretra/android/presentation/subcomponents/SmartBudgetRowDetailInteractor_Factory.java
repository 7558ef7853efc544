/*
 * Creates the RowDetailDataSource by handing a Repository, ReportPreferences, a CoroutineContext
 * and an EventBus to ReportRowEditModule.createReportRowEditInteractor. get resolves the four
 * providers and calls provideInstance, which invokes the module and null-checks the result.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import inject.PresenterProvider;
import app.changes.EventBus;
import ru.dalretra.mobile.data.preferences.ReportPreferences;
import ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail.RowDetailDataSource;
import ru.dalretra.mobile.domain.model.Repository;

public final class SmartBudgetRowDetailInteractor_Factory implements PresenterProvider<RowDetailDataSource> {
  public SmartBudgetRowDetailInteractor_Factory(ReportRowEditModule module,
      PresenterProvider<Repository> modelProvider,
      PresenterProvider<ReportPreferences> preferencesProvider,
      PresenterProvider<CoroutineContext> contextProvider,
      PresenterProvider<EventBus> dataProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.preferencesProvider = preferencesProvider;
    this.contextProvider = contextProvider;
    this.dataProvider = dataProvider;
  }

  /**
   * Same module type as SmartBudgetRowDetailPresenter_Factory, which consumes the
   * RowDetailDataSource this factory returns.
   */
  private final ReportRowEditModule module;

  private final PresenterProvider<Repository> modelProvider;

  private final PresenterProvider<ReportPreferences> preferencesProvider;

  private final PresenterProvider<CoroutineContext> contextProvider;

  /**
   * Provides the EventBus, the fourth module argument.
   */
  private final PresenterProvider<EventBus> dataProvider;

  @Override
  public RowDetailDataSource get() {
    // Argument order matches provideInstance: repository, preferences, context, event bus. Each
    // provider is asked once per call, and nothing is cached.
    return provideInstance(module, modelProvider.get(), preferencesProvider.get(), contextProvider.get(), dataProvider.get());
  }

  public static SmartBudgetRowDetailInteractor_Factory create(ReportRowEditModule module,
      PresenterProvider<Repository> modelProvider,
      PresenterProvider<ReportPreferences> preferencesProvider,
      PresenterProvider<CoroutineContext> contextProvider,
      PresenterProvider<EventBus> dataProvider) {
    return new SmartBudgetRowDetailInteractor_Factory(module, modelProvider, preferencesProvider, contextProvider, dataProvider);
  }

  public static RowDetailDataSource provideInstance(ReportRowEditModule module, Repository model,
      ReportPreferences preferences, CoroutineContext context, EventBus data) {
    // A null from the module becomes a NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createReportRowEditInteractor(model, preferences, context, data));
  }
}
