/*
 * Loads one row's figures on the isolate while switched to the interactor's coroutine context. It
 * then hands the resulting sum and residue to the interactor through setSum and setResidue before
 * returning the same RowEditVO. The fetch window starts three months back.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService

internal class ReportRowEditInteractorFetchRowSumsClosure2(
    private val month: MonthPeriod,
    private val interactor: ReportRowEditInteractor,
    private val row: SmartBudgetVO.BudgetedRow,
) : suspend (IsolateState<SmartBudgetService>) -> RowEditVO {
    override suspend fun invoke(state: IsolateState<SmartBudgetService>): RowEditVO {
        // Three months back matches the fixed divisor of 3 that FetchRowSumsLambda uses for its
        // average.
        val oldestPeriod = month.shift(-3)
        return withContext(interactor.context) {
            fetchRowSumsOnIsolate(state, row, oldestPeriod, month)
        }.also { vo ->
            interactor.setSum(vo.sum)
            interactor.setResidue(vo.residue)
        }
    }
}
