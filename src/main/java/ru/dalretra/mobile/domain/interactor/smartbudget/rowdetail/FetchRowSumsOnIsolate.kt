package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService

/**
 * Calculates operations totals as of current month
 */
internal suspend fun fetchRowSumsOnIsolate(
    budgetService: IsolateState<SmartBudgetService>,
    row: SmartBudgetVO.BudgetedRow,
    oldestPeriod: MonthPeriod,
    month: MonthPeriod,
): RowEditVO = budgetService.access(FetchRowSumsLambda(row, oldestPeriod, month))
