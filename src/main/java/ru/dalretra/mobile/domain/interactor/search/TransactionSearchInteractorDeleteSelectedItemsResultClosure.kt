/*
 * A function object that asks a TransactionsSummaryService to delete its selected items and
 * returns the ListResult of that call; invoke forwards to deleteSelectedItemsResult.
 */
package ru.dalretra.mobile.domain.interactor.search

import ru.dalretra.mobile.domain.service.transactions.ListResult
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService

internal object TransactionSearchInteractorDeleteSelectedItemsResultClosure : (TransactionsSummaryService) -> ListResult {
  fun deleteSelectedItemsResult(
    listService: TransactionsSummaryService
  ): ListResult {
    // The result comes straight from the service with no further processing.
    return listService.deleteSelectedItems()
  }

  override fun invoke(
    listService: TransactionsSummaryService
  ): ListResult {
    return deleteSelectedItemsResult(listService)
  }
}
