/*
 * Returns a grouped list snapshot for one timeline change, taken from the transactions summary
 * service through its isolate state.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import app.changes.TimelineChange
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.transactions.ListResult
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService
import ru.dalretra.mobile.platform.IsolateState

internal class ReportRowDetailInteractorHandleListEventClosure2x1(
    private val listService: IsolateState<TransactionsSummaryService>,
    private val event: TimelineChange,
) : suspend (CoroutineScope) -> ListResult {
    /**
     * The scope argument is unused, and getSnapshotGrouped runs inside access. Its ListResult is
     * returned unchanged.
     */
    override suspend fun invoke(scope: CoroutineScope): ListResult =
        listService.access { listService -> listService.getSnapshotGrouped(event) }
}
