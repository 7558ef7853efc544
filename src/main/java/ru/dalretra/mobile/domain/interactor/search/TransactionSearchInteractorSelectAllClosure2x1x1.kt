/*
 * Returns a TransactionsSummaryService's count as an Int, as a function object used for
 * select-all; invoke delegates to selectAllCount.
 */
package ru.dalretra.mobile.domain.interactor.search

import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService

internal object TransactionSearchInteractorSelectAllClosure2x1x1 : (TransactionsSummaryService) -> Int {
  fun selectAllCount(
    listService: TransactionsSummaryService
  ): Int {
    return listService.count
  }

  override fun invoke(
    listService: TransactionsSummaryService
  ): Int {
    return selectAllCount(listService)
  }
}
