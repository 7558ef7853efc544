/*
 * Returns the budget period of a SmartBudgetService held in an isolate state, running in the
 * interactor's background context.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService
import ru.dalretra.mobile.platform.IsolateState

internal class ReportRowDetailInteractorOnEventMonthClosure(
    private val interactor: ReportRowDetailInteractor,
) : suspend (IsolateState<SmartBudgetService>) -> MonthPeriod {
    override suspend fun invoke(state: IsolateState<SmartBudgetService>): MonthPeriod =
        withContext(interactor.backgroundContext) {
            // The period is read inside access, and it becomes the result of both withContext and
            // invoke.
            state.access { budgetService -> budgetService.period }
        }
}
