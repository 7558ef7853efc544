/*
 * Builds the budget as of the start of a given day from the PlanService held in IsolateState. The
 * service's raw totals are wrapped as Amounts in the currency of the service's instrument.
 */
package ru.dalretra.mobile.domain.interactor.plan.summary

import kotlinx.coroutines.CoroutineScope
import amount.Amount
import ru.dalretra.mobile.domain.service.plan.PlanService
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.platform.PlatformDate

/**
 * Запрос сводного бюджета на начало указанного дня.
 *
 * @param midnight - на начало какого дня рассчитывается бюджет.
 */
internal class PlanSummaryInteractorFetchBudgetOnDateClosure2(
    private val planServiceState: IsolateState<PlanService>,
    private val midnight: PlatformDate
) : suspend (CoroutineScope) -> PlanSummaryInteractor.DayBudget {
    override suspend fun invoke(scope: CoroutineScope): PlanSummaryInteractor.DayBudget {
        return planServiceState.access { planService: PlanService ->
            val budgetOnDate = planService.summaryTillDay(midnight = midnight)
            // One currency, read from the service's instrument, is applied to all three amounts.
            val currency = planService.instrument.currency
            // Incomes and expenses are wrapped exactly as returned; only the leftover passes
            // through roundedForDisplay first.
            PlanSummaryInteractor.DayBudget(
                totalIncomes = Amount(budgetOnDate.totalIncomes, currency),
                totalExpenses = Amount(budgetOnDate.totalExpenses, currency),
                balanceLeftover = Amount(roundedForDisplay(budgetOnDate.balanceLeftover), currency)
            )
        }
    }
}
