/*
 * A function object that carries one TimelineChange and, when applied to a
 * TransactionsSummaryService, returns the grouped snapshot getSnapshotGrouped builds for that
 * event; invoke delegates to handleListEventResult.
 */
package ru.dalretra.mobile.domain.interactor.search

import app.changes.TimelineChange
import ru.dalretra.mobile.domain.service.transactions.ListResult
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService

internal class TransactionSearchInteractorHandleListEventResultClosure(
  val event: TimelineChange
) : (TransactionsSummaryService) -> ListResult {
  fun handleListEventResult(
    listService: TransactionsSummaryService
  ): ListResult {
    return listService.getSnapshotGrouped(event)
  }

  override fun invoke(
    listService: TransactionsSummaryService
  ): ListResult {
    return handleListEventResult(listService)
  }
}
