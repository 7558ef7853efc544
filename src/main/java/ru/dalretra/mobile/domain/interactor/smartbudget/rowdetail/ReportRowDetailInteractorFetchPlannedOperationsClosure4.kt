/*
 * Switches to the interactor's background context and passes the transactions summary service's
 * access a callable built from the row, the filter presets, the row type and the month. It returns
 * the list that call yields unchanged.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService

internal class ReportRowDetailInteractorFetchPlannedOperationsClosure4(
    private val row: SmartBudgetVO.BudgetedRow,
    private val interactor: ReportRowDetailInteractor,
    private val filterPresets: ReportRowDetailInteractor.FilterPresets,
    private val month: MonthPeriod
) : suspend (IsolateState<TransactionsSummaryService>) -> List<*> {
    override suspend fun invoke(plannedListService: IsolateState<TransactionsSummaryService>): List<*> {
        // The type is read once from the budget id before the context switch and handed on as a
        // plain value.
        val rowType = row.budgetId.type
        return withContext(interactor.backgroundContext) {
            plannedListService.access(
                ReportRowDetailInteractorFetchPlannedOperationsClosure4x1x1(row, filterPresets, rowType, month)
            )
        }
    }
}
