/*
 * Suspend adapter that ignores its scope and stores the captured plan by running
 * SaveBudgetLimitLambda through the isolate's access, completing once that access returns.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import app.budget.Instrument2
import kotlinx.coroutines.CoroutineScope
import amount.Amount
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService

internal class ReportRowEditInteractorSaveBudgetLimitClosure2x1(
    private val budgetService: IsolateState<SmartBudgetService>,
    private val plan: Amount<Instrument2.Data>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        budgetService.access(SaveBudgetLimitLambda(plan))
    }
}
