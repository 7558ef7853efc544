/*
 * Runs a search over the shared list service. Inside IsolateState.access it builds a filter and
 * sort from the query, turns off summary headers, loads the matching transactions in sorted order,
 * and keeps only TimelineSectionVO entries.
 */
package ru.dalretra.mobile.domain.interactor.search

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.timeline.TimelineSectionVO
import ru.dalretra.mobile.domain.service.transactions.SummaryHeaderConditions
import ru.dalretra.mobile.domain.service.transactions.TransactionSearch
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService
import ru.dalretra.mobile.platform.IsolateState

internal class TransactionSearchInteractorSearchOperationsClosure2x1(
  private val listService: IsolateState<TransactionsSummaryService>,
  private val query: SearchQuery,
  private val searchQueryBuilder: TransactionSearch
) : suspend (CoroutineScope) -> List<TimelineSectionVO> {
  override suspend fun invoke(scope: CoroutineScope): List<TimelineSectionVO> {
    return listService.access { listService: TransactionsSummaryService ->
      val (predicate, sortPredicate) = createPredicate(query, searchQueryBuilder)
      // The condition is set before the load and is not restored here.
      listService.setHeaderCondition(SummaryHeaderConditions.NEVER)
      listService.loadSortedTransactions(
        predicate,
        sortPredicate,
        false,
        true,
        true
      ).filterIsInstance<TimelineSectionVO>()
    }
  }
}
