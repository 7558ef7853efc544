/*
 * Runs a row's operation lookup on the interactor's background context. It reads the row's budget
 * type, then accesses the summary service isolate with a closure that builds and loads the
 * planned-operation filter for that row, month and presets.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.domain.service.transactions.TransactionsSummaryService

/**
 * Isolate block which collects fact transactions for a single budget row.
 */
internal class ReportRowDetailInteractorFetchFactOperationsClosure4(
    private val row: SmartBudgetVO.BudgetedRow,
    private val interactor: ReportRowDetailInteractor,
    private val filterPresets: ReportRowDetailInteractor.FilterPresets,
    private val month: MonthPeriod,
) : suspend (IsolateState<TransactionsSummaryService>) -> List<*> {
    override suspend fun invoke(state: IsolateState<TransactionsSummaryService>): List<*> {
        // The type is read once here and handed to the inner closure together with the row itself.
        val rowType = row.budgetId.type
        return withContext(interactor.backgroundContext) {
            state.access(
                ReportRowDetailInteractorFetchFactOperationsClosure4x1x1(
                    row = row,
                    filterPresets = filterPresets,
                    rowType = rowType,
                    month = month,
                )
            )
        }
    }
}
