/*
 * Returns the transactions summary service's lastSnapshot, read through its isolate state.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.transactions.ListResult
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService
import ru.dalretra.mobile.platform.IsolateState

internal class ReportRowDetailInteractorLoadNextOperationsResultClosure1x1(
    private val listService: IsolateState<TransactionsSummaryService>,
) : suspend (CoroutineScope) -> ListResult? {
    /**
     * The scope argument is unused. The value may be null, and it is passed through from
     * lastSnapshot as is.
     */
    override suspend fun invoke(scope: CoroutineScope): ListResult? =
        listService.access { listService -> listService.lastSnapshot }
}
