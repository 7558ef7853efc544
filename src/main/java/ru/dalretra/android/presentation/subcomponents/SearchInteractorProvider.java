package ru.dalretra.android.presentation.subcomponents;

import app.changes.EventBus;

import kotlin.coroutines.CoroutineContext;

import payee.search.PayeeSearcher;
import plugins.AnalyticsTracker;
import ru.dalretra.mobile.domain.interactor.search.SearchInteractor;
import ru.dalretra.mobile.domain.service.transactions.TransactionSearch;
import ru.dalretra.mobile.domain.service.transactions.TransactionsServices;

/**
 * Supplies a SearchInteractor from six dependencies. The field names do not match the types they
 * yield: categoryProvider gives an AnalyticsTracker and accountProvider a TransactionSearch.
 */
public final class SearchInteractorProvider implements dc.a_2 {
  private final TransactionSearchComponent module;

  private final dc.a_2 transactionsProvider;

  private final dc.a_2 categoryProvider;

  private final dc.a_2 accountProvider;

  private final dc.a_2 searchProvider;

  private final dc.a_2 contextProvider;

  private final dc.a_2 eventProvider;

  public SearchInteractorProvider(
          TransactionSearchComponent module,
          dc.a_2 transactionsProvider,
          dc.a_2 categoryProvider,
          dc.a_2 accountProvider,
          dc.a_2 searchProvider,
          dc.a_2 contextProvider,
          dc.a_2 eventProvider) {
    this.module = module;
    this.transactionsProvider = transactionsProvider;
    this.categoryProvider = categoryProvider;
    this.accountProvider = accountProvider;
    this.searchProvider = searchProvider;
    this.contextProvider = contextProvider;
    this.eventProvider = eventProvider;
  }
  
  public static SearchInteractorProvider create(
      TransactionSearchComponent module, 
      dc.a_2 transactionsProvider,
      dc.a_2 categoryProvider,
      dc.a_2 accountProvider,
      dc.a_2 searchProvider,
      dc.a_2 contextProvider,
      dc.a_2 eventProvider) {
    return new SearchInteractorProvider(
        module, 
        transactionsProvider,
        categoryProvider,
        accountProvider,
        searchProvider,
        contextProvider,
        eventProvider
    );
  }
  
  /**
   * Parameters are mapped by position, not by name: category is the AnalyticsTracker and account
   * the TransactionSearch. The order must stay aligned with createInteractor.
   */
  public static SearchInteractor provideInteractor(
      TransactionSearchComponent module,
      TransactionsServices transaction,
      AnalyticsTracker category,
      TransactionSearch account,
      PayeeSearcher search,
      CoroutineContext context,
      EventBus eventBus
  ) {
    return gb.c_2.d(module.createInteractor(
        transaction,
        category,
        account,
        search,
        context,
        eventBus
    ));
  }
  
  @Override
  public SearchInteractor get() {
    return provideInteractor(
        module, 
        (ru.dalretra.mobile.domain.service.transactions.TransactionsServices) transactionsProvider.get(), 
        (plugins.AnalyticsTracker) categoryProvider.get(),
        (ru.dalretra.mobile.domain.service.transactions.TransactionSearch) accountProvider.get(), 
        (payee.search.PayeeSearcher) searchProvider.get(),
        (kotlin.coroutines.CoroutineContext) contextProvider.get(),
        (app.changes.EventBus) eventProvider.get()
    );
  }
}
