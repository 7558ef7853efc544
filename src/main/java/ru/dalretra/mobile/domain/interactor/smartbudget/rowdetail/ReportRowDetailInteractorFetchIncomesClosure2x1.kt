/*
 * Produces the income row details by handing IncomeSummaryCollector to the budget service isolate,
 * which runs it against the service and returns its RowDetailsVO.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService

/**
 * Reads the income summary from the budget service isolate.
 */
internal class ReportRowDetailInteractorFetchIncomesClosure2x1(
    private val budgetService: IsolateState<SmartBudgetService>,
) : suspend (CoroutineScope) -> RowDetailsVO {
    override suspend fun invoke(scope: CoroutineScope): RowDetailsVO =
        budgetService.access(IncomeSummaryCollector)
}
