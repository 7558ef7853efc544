/*
 * Writes a budget limit from the plan amount. Only plan.sum reaches setBudgetLimit; the plan's
 * instrument is not passed on.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import app.budget.Instrument2
import amount.Amount
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService

internal class SaveBudgetLimitLambda(
    private val plan: Amount<Instrument2.Data>,
) : (SmartBudgetService) -> Unit {
    override fun invoke(budgetService: SmartBudgetService) {
        budgetService.setBudgetLimit(plan.sum)
    }
}
