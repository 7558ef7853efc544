/*
 * Builds the row-edit figures for the whole budget limit in one month, reading everything from a
 * SmartBudgetService. The planned sum and the available residue come from
 * buildBudgetAvailableMoney. The last-month figure is getRemainderForMonth for month.shift(-1).
 * The average is the remainders for shifts -1, -2 and -3 added up and divided by a fixed 3.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import amount.Amount
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.smartbudget.SmartBudgetService
import ru.dalretra.mobile.platform.Decimal

internal class FetchBudgetLimitSumsLambda(
    private val month: MonthPeriod,
) : (SmartBudgetService) -> RowEditVO {
    override fun invoke(budgetService: SmartBudgetService): RowEditVO {
        val currency = budgetService.context.user.currency.data

        val limitSummary = budgetService.buildBudgetAvailableMoney()
        val fact = budgetService.getRemainderForMonth(month.shift(-1)) // last month

        // the last 3 months
        val residue3 = (1..3).fold(Decimal.ZERO) { result, i -> result + budgetService.getRemainderForMonth(month.shift(-i)) } / Decimal(3)

        // A negative limit sum is shown as zero through maxOf. For the average, remainders of 300,
        // 150 and 0 give 450 / 3 = 150.
        return RowEditVO(
            sum = Amount(maxOf(limitSummary.budgetLimit.sum, Decimal.ZERO), currency),
            residue = limitSummary.available,
            lastExpense = Amount(fact, currency),
            averageExpense = Amount(residue3, currency)
        )
    }
}
