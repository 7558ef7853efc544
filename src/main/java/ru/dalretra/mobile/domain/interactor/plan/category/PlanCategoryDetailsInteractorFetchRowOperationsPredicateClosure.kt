/*
 * Suspend function value that builds the Predicate for one budget row and month, ignoring the
 * coroutine scope.
 */
package ru.dalretra.mobile.domain.interactor.plan.category

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.plan.PlanRow
import predicate.Predicate

internal class PlanCategoryDetailsInteractorFetchRowOperationsPredicateClosure(
    private val repository: Repository,
    private val budgetId: PlanRow.Id,
    private val month: MonthPeriod
) : suspend (CoroutineScope) -> Predicate {
    override suspend fun invoke(scope: CoroutineScope): Predicate {
        // A fresh context is made from the repository on each call, so none is kept between
        // invocations.
        val context = ManagedObjectContext(repository)
        return predicateForBudgetRow(budgetId, month, context)
    }
}
