/*
 * Builds a RowDetailInteractor for the report row detail subcomponent out of a Repository,
 * ReportPreferences, a CoroutineContext, an EventBus and TransactionsServices. Each get resolves
 * these five from their providers, casts them and hands them to the static provide. provide calls
 * createReportRowDetailInteractor and rejects a null result with NullPointerException.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import app.changes.EventBus;
import inject.PresenterProvider;
import ru.dalretra.mobile.data.preferences.ReportPreferences;
import ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail.RowDetailInteractor;
import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.domain.service.transactions.TransactionsServices;

public final class SmartBudgetRowDetailInteractorFactory implements PresenterProvider {
  private final ReportRowDetailSubcomponent module;

  private final PresenterProvider model;

  private final PresenterProvider preferences;

  private final PresenterProvider context;

  /**
   * Supplies the EventBus argument.
   */
  private final PresenterProvider dependency;

  /**
   * Supplies TransactionsServices, the same type that TransactionsServiceFactory2 in this package
   * returns.
   */
  private final PresenterProvider transactionService;

  public SmartBudgetRowDetailInteractorFactory(ReportRowDetailSubcomponent module,
      PresenterProvider model, PresenterProvider preferences, PresenterProvider context,
      PresenterProvider dependency, PresenterProvider transactionService) {
    this.module = module;
    this.model = model;
    this.preferences = preferences;
    this.context = context;
    this.dependency = dependency;
    this.transactionService = transactionService;
  }

  public static SmartBudgetRowDetailInteractorFactory create(
      ReportRowDetailSubcomponent module, PresenterProvider model, PresenterProvider preferences,
      PresenterProvider context, PresenterProvider dependency,
      PresenterProvider transactionService) {
    return new SmartBudgetRowDetailInteractorFactory(module, model, preferences, context, dependency, transactionService);
  }

  public static RowDetailInteractor provide(ReportRowDetailSubcomponent module, Repository model,
      ReportPreferences preferences, CoroutineContext context, EventBus dependency,
      TransactionsServices transactionService) {
    // Argument order is model, preferences, context, dependency, transactionService, as provide
    // receives them.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createReportRowDetailInteractor(model, preferences, context, dependency, transactionService));
  }
 
  @Override
  public RowDetailInteractor get() {
    // Providers are called in parameter order, left to right. A provider returning another type
    // fails here with ClassCastException before the subcomponent is reached.
    return provide(module, (Repository) model.get(), (ReportPreferences) preferences.get(), (CoroutineContext) context.get(), (EventBus) dependency.get(), (TransactionsServices) transactionService.get());
  }
}
