/*
 * Assembles a SearchInteractor from six dependencies: TransactionsServices, AnalyticsTracker,
 * TransactionSearch, PayeeSearcher, CoroutineContext and EventBus. Each comes from its own raw
 * provider, and they are passed in that order to TransactionSearchComponent.createInteractor.
 * create and the constructor only store the module and the six providers, keeping the same order.
 * get() resolves every provider on each call and delegates to the static provideInteractor.
 * Nothing is cached here, so whether instances are shared depends on the providers given.
 */
package ru.dalretra.android.presentation.subcomponents;

import app.changes.EventBus;

import kotlin.coroutines.CoroutineContext;

import payee.search.PayeeSearcher;
import plugins.AnalyticsTracker;
import ru.dalretra.mobile.domain.interactor.search.SearchInteractor;
import ru.dalretra.mobile.domain.service.transactions.TransactionSearch;
import ru.dalretra.mobile.domain.service.transactions.TransactionsServices;

public final class SearchInteractorProvider implements javax.inject.Provider {
  private final TransactionSearchComponent module;

  private final javax.inject.Provider transactionsProvider;

  private final javax.inject.Provider categoryProvider;

  private final javax.inject.Provider accountProvider;

  private final javax.inject.Provider searchProvider;

  private final javax.inject.Provider contextProvider;

  private final javax.inject.Provider eventProvider;

  /**
   * Providers are positional and untyped. Passing them in a different order compiles, but get()
   * later fails with a ClassCastException.
   */
  public SearchInteractorProvider(
          TransactionSearchComponent module,
          javax.inject.Provider transactionsProvider,
          javax.inject.Provider categoryProvider,
          javax.inject.Provider accountProvider,
          javax.inject.Provider searchProvider,
          javax.inject.Provider contextProvider,
          javax.inject.Provider eventProvider) {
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
      javax.inject.Provider transactionsProvider,
      javax.inject.Provider categoryProvider,
      javax.inject.Provider accountProvider,
      javax.inject.Provider searchProvider,
      javax.inject.Provider contextProvider,
      javax.inject.Provider eventProvider) {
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
  
  public static SearchInteractor provideInteractor(
      TransactionSearchComponent module,
      TransactionsServices transaction,
      AnalyticsTracker category,
      TransactionSearch account,
      PayeeSearcher search,
      CoroutineContext context,
      EventBus eventBus
  ) {
    // The module's result is checked for null, and a null throws NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createInteractor(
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
    // categoryProvider must supply an AnalyticsTracker and accountProvider a TransactionSearch,
    // matching the parameters named category and account. All six providers are called left to
    // right.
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
