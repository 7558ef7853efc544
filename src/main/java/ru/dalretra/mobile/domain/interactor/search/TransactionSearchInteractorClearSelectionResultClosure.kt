/*
 * Maps a TransactionsSummaryService to its baseSnapshot as a function object; clearSelectionResult
 * holds the logic and invoke only forwards to it.
 */
package ru.dalretra.mobile.domain.interactor.search

import ru.dalretra.mobile.domain.service.transactions.ListResult
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService

internal object TransactionSearchInteractorClearSelectionResultClosure : (TransactionsSummaryService) -> ListResult {
  fun clearSelectionResult(
    listService: TransactionsSummaryService
  ): ListResult {
    return listService.baseSnapshot
  }

  override fun invoke(
    listService: TransactionsSummaryService
  ): ListResult {
    // Lets the object be passed wherever a (TransactionsSummaryService) -> ListResult is expected.
    return clearSelectionResult(listService)
  }
}
