/*
 * Reports whether select-all is available by reading the shared list service inside
 * IsolateState.access.
 */
package ru.dalretra.mobile.domain.interactor.search

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService
import ru.dalretra.mobile.platform.IsolateState

internal class TransactionSearchInteractorIsSelectAllAvailableClosure2x1(
  private val listService: IsolateState<TransactionsSummaryService>
) : suspend (CoroutineScope) -> Boolean {
  override suspend fun invoke(scope: CoroutineScope): Boolean {
    // This flag is inverted, so select-all is offered only while isNeedUpdate is false.
    return listService.access { listService: TransactionsSummaryService ->
      !listService.isNeedUpdate
    }
  }
}
