/*
 * A function object that returns the service's lastSnapshot as the ListResult; invoke delegates to
 * loadNextOperationsResult.
 */
package ru.dalretra.mobile.domain.interactor.search

import ru.dalretra.mobile.domain.service.transactions.ListResult
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService

internal object TransactionSearchInteractorLoadNextOperationsResultClosure : (TransactionsSummaryService) -> ListResult {
  fun loadNextOperationsResult(
    listService: TransactionsSummaryService
  ): ListResult {
    // Reads lastSnapshot, whereas the clear-selection closure reads baseSnapshot.
    return listService.lastSnapshot
  }

  override fun invoke(
    listService: TransactionsSummaryService
  ): ListResult {
    return loadNextOperationsResult(listService)
  }
}
