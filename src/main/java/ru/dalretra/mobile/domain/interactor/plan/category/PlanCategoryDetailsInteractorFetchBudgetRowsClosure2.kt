/*
 * Reads the plan service through its IsolateState and returns one month's budget rows followed by
 * transfer rows, paired with the service's instrument converted to data.
 */
package ru.dalretra.mobile.domain.interactor.plan.category

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.plan.PlanBudgetRow
import app.budget.Instrument2
import ru.dalretra.mobile.domain.service.plan.PlanService
import ru.dalretra.mobile.domain.service.plan.toPlanBudgetRows
import ru.dalretra.mobile.domain.service.plan.toTransfers
import ru.dalretra.mobile.platform.IsolateState

internal class PlanCategoryDetailsInteractorFetchBudgetRowsClosure2(
    private val planServiceState: IsolateState<PlanService>,
    private val month: MonthPeriod
) : suspend (CoroutineScope) -> Pair<List<PlanBudgetRow>, Instrument2.Data> {
    override suspend fun invoke(scope: CoroutineScope): Pair<List<PlanBudgetRow>, Instrument2.Data> = planServiceState.access { planService ->
        val reminders = planService.rows(month, true)
        // Both conversions start from the same row list and look up names in the service's
        // categories and accounts.
        val rows = reminders.toPlanBudgetRows(planService.categories, planService.accounts)
        val transfers = reminders.toTransfers(planService.accounts)
        // Transfers are appended after the budget rows, so callers see every budget row first.
        Pair(rows + transfers, planService.instrument.toData())
    }
}
