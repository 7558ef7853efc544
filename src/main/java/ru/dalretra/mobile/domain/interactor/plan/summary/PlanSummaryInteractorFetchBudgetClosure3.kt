/*
 * Counts the planned operations in the default month period. On each call a fresh context is
 * grouped by PlanGrouper for that single period as of the interactor's current date, and the sizes
 * of all grouped operation lists are summed into one number.
 */
package ru.dalretra.mobile.domain.interactor.plan.summary

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.plan.PlanGrouper

/**
 * Подсчёт количества запланированных операций за период по умолчанию.
 *
 * @param defaultPeriod - период по умолчанию.
 */
internal class PlanSummaryInteractorFetchBudgetClosure3(
    private val repository: Repository,
    private val defaultPeriod: MonthPeriod,
    private val interactor: PlanSummaryInteractor
) : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope): Int {
        val context = ManagedObjectContext(repository)
        val plan = PlanGrouper().groupPlanByPeriods(
            context,
            listOf(defaultPeriod),
            interactor.currentDate()
        )
        // Sums list sizes across every map value: values holding 2 and 3 operations give 5, and an
        // empty map gives 0.
        return plan.values.fold(initial = 0) { accumulated, operations ->
            accumulated + operations.size
        }
    }
}
