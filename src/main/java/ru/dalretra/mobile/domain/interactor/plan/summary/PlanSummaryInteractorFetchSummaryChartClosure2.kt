/*
 * Reads the month summary and, only if some total is positive, fetches the fact and plan charts
 * for that month from the same planService.
 */
package ru.dalretra.mobile.domain.interactor.plan.summary

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.plan.PlanService
import ru.dalretra.mobile.platform.IsolateState

internal class PlanSummaryInteractorFetchSummaryChartClosure2(
    private val planServiceState: IsolateState<PlanService>,
    private val period: MonthPeriod
) : suspend (CoroutineScope) -> Pair<*, *> {

    override suspend fun invoke(scope: CoroutineScope): Pair<*, *> =
        planServiceState.access { planService: PlanService ->
            val summary = planService.getSummary(period)
            // Без фактических и плановых сумм график не строится
            if (
                summary.totalIncomesFact.signum() <= 0
                && summary.totalExpensesFact.signum() <= 0
                && summary.totalIncomesPlan.signum() <= 0
                && summary.totalExpensesPlan.signum() <= 0
            ) {
                // Zero and negative totals both count as empty, so all four at 0 gives null to
                // null.
                null to null
            } else {
                // One positive total, such as a planned income of 1, is enough to fetch both
                // charts.
                planService.getFactChart(period) to planService.getPlanChart(period)
            }
        }
}
