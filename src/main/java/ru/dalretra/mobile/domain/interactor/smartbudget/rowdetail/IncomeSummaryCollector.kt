/*
 * Builds the income row details from a budget service. Fact is the summarized income total, budget
 * is the plan income, sum is the total remainder and planned is the plan balance, all in the
 * user's currency.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import amount.Amount
import ru.dalretra.mobile.domain.interactor.plan.summary.summarize
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService

internal object IncomeSummaryCollector : (SmartBudgetService) -> RowDetailsVO {
    override fun invoke(budgetService: SmartBudgetService) = budgetService.run {
        val targetCurrency = context.user
            .currency
            .data
        RowDetailsVO(
            fact = Amount(summarize(incomeTotal), targetCurrency),
            budget = Amount(planIncome, targetCurrency),
            sum = Amount(totalRemainder, targetCurrency),
            planned = Amount(planBalance, targetCurrency),
        )
    }
}
