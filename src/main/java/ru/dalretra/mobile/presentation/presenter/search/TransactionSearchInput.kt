/*
 * Declares what a search screen calls on its presenter: searches by query or text, suggestion
 * lookups, paging, teardown, and selection handling through the inherited owner.
 */
package ru.dalretra.mobile.presentation.presenter.search

import ru.dalretra.mobile.domain.interactor.search.SearchQuery
import ru.dalretra.mobile.presentation.presenter.transactionsselection.TransactionsSelectionOwner

interface TransactionSearchInput : TransactionsSelectionOwner {
  fun onSearchQueryChanged(query: SearchQuery)
  fun onSearchTextChanged(searchString: String)
  fun loadNextOperations(page: Int)
  fun onSearchStringChanged(searchString: String)

  fun onDestroy()
}
