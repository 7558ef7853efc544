/*
 * For each month in order, applies that month's pending plan changes through the service, then
 * reads its plans back with auto-fill allowed, keyed by month.
 */
package ru.dalretra.mobile.domain.interactor.plan.budget

import app.dalretra.period.Period
import kotlinx.coroutines.CoroutineScope
import unnamed.PlanBudgetService
import unnamed.PlanItem

internal class PlanBudgetInteractorFetchBudgetSynchronizedFetchedPlansClosure(
    private val monthsToFetchPlans: List<Period>,
    private val changes: HashMap<Period, List<PlanItem>>,
    private val service: PlanBudgetService,
) : suspend (CoroutineScope) -> Map<Period, List<PlanItem>> {

    override suspend fun invoke(scope: CoroutineScope): Map<Period, List<PlanItem>> =
        monthsToFetchPlans.associateWith { month ->
            changes[month]?.let { items ->
                for (item in items) {
                    // Changes are applied before plansFor, so the fetched list reflects them.
                    // Months with no entry in changes are fetched as they are.
                    service.applyChange(item, month)
                }
            }
            service.plansFor(
                month = month,
                recalculationFrom = null,
                allowAutoFill = true,
            )
        }
}
