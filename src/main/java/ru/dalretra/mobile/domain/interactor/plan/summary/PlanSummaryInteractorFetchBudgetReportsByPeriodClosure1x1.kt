/*
 * Produces the plan summary cache for one month from the PlanService held in IsolateState. The
 * service's summary table becomes fact totals, residues and a leftover as Amounts, plus expense
 * and income rows, all in the instrument's currency. Row building uses the month's progress
 * relative to today.
 */
package ru.dalretra.mobile.domain.interactor.plan.summary

import kotlinx.coroutines.CoroutineScope
import amount.Amount
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.plan.PlanService
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.platform.PlatformDate

/**
 * Запрос сводного бюджета в указанный период относительно сегодняшнего дня.
 *
 * @param month - месяц, для которого строим бюджет.
 * @param today - сегодняшний день.
 */
internal class PlanSummaryInteractorFetchBudgetReportsByPeriodClosure1x1(
    private val planServiceState: IsolateState<PlanService>,
    private val month: MonthPeriod,
    private val today: PlatformDate
) : suspend (CoroutineScope) -> PlanSummaryInteractor.PlanSummaryCache {
    override suspend fun invoke(scope: CoroutineScope): PlanSummaryInteractor.PlanSummaryCache {
        return planServiceState.access { planService: PlanService ->
            val summary = planService.summaryTable(month)
            // Computed once and passed to both row conversions, so expense and income rows use the
            // same progress value.
            val passedDaysFraction = monthProgress(today, month)
            val currency = planService.instrument.currency

            val totalExpensesFact = Amount(summary.totalExpensesFact, currency)
            // The start balance is added to actual incomes: 1000 of incomes with a start balance
            // of 500 gives 1500.
            val totalIncomesFactAndStartBalance =
                Amount(summary.totalIncomesFact + summary.startBalance, currency)
            // Residues and the leftover go through roundedForDisplay, while the two fact totals
            // above are wrapped unrounded.
            val expensesPlanResidue =
                Amount(roundedForDisplay(summary.expensesPlanResidue), currency)
            val incomesPlanResidue =
                Amount(roundedForDisplay(summary.incomesPlanResidue), currency)
            val balanceLeftover = Amount(roundedForDisplay(summary.balanceLeftover), currency)
            val expensesRows =
                summary.expensesBudget.toSummaryRows(passedDaysFraction, currency)
            // Copied into a mutable list so that an opening balance row can be inserted in front.
            val incomesRows = summary.incomesBudget.toSummaryRows(passedDaysFraction, currency)
                .toMutableList()
            // Only a non-zero start balance, positive or negative, gets its own row; with zero,
            // the income rows stay as built.
            if (summary.startBalance.signum() != 0) {
                // Index 0 puts the opening balance ahead of all budget income rows.
                incomesRows.add(
                    0,
                    openingBalanceRow(startBalance = summary.startBalance, currency = currency)
                )
            }
            PlanSummaryInteractor.PlanSummaryCache(
                totalExpensesFact = totalExpensesFact,
                totalIncomesFactAndStartBalance = totalIncomesFactAndStartBalance,
                expensesPlanResidue = expensesPlanResidue,
                incomesPlanResidue = incomesPlanResidue,
                balanceLeftover = balanceLeftover,
                expensesRows = expensesRows,
                incomesRows = incomesRows
            )
        }
    }
}
