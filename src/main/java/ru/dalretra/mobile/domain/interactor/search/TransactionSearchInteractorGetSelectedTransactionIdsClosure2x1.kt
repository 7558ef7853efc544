/*
 * Reads the current selection from the shared list service through IsolateState.access and returns
 * the selected ids converted to strings.
 */
package ru.dalretra.mobile.domain.interactor.search

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService
import ru.dalretra.mobile.platform.IsolateState

internal class TransactionSearchInteractorGetSelectedTransactionIdsClosure2x1(
  private val listService: IsolateState<TransactionsSummaryService>
) : suspend (CoroutineScope) -> Set<String> {
  override suspend fun invoke(scope: CoroutineScope): Set<String> {
    // A null selectedIds yields an empty set; ids whose toString values match collapse into a
    // single entry.
    return listService.access { listService: TransactionsSummaryService ->
      listService.selectedIds.orEmpty().map { it.toString() }.toSet()
    }
  }
}
