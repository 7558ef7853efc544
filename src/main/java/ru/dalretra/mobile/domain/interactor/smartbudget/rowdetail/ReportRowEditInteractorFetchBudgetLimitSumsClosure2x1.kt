/*
 * Suspend adapter that ignores its CoroutineScope argument and runs FetchBudgetLimitSumsLambda for
 * the captured month through the isolate's access, returning the resulting RowEditVO to the
 * caller.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService

internal class ReportRowEditInteractorFetchBudgetLimitSumsClosure2x1(
    private val budgetService: IsolateState<SmartBudgetService>,
    private val month: MonthPeriod,
) : suspend (CoroutineScope) -> RowEditVO {
    override suspend fun invoke(scope: CoroutineScope): RowEditVO =
        budgetService.access(FetchBudgetLimitSumsLambda(month))
}
