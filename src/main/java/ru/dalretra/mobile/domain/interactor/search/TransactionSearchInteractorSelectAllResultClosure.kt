/*
 * Turns a TransactionsSummaryService into the ListResult held in its latestSnapshot, as a plain,
 * non-suspending function object with no state of its own.
 */
package ru.dalretra.mobile.domain.interactor.search

import ru.dalretra.mobile.domain.service.transactions.ListResult
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService

internal class TransactionSearchInteractorSelectAllResultClosure : (TransactionsSummaryService) -> ListResult {

    override fun invoke(listService: TransactionsSummaryService): ListResult = listService.latestSnapshot
}
