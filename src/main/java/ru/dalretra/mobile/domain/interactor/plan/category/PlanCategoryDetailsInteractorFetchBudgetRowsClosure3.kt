/*
 * Reads the plan service's categories through its IsolateState and returns a map from parent id to
 * the ids of that parent's children.
 */
package ru.dalretra.mobile.domain.interactor.plan.category

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.plan.PlanService
import ru.dalretra.mobile.platform.IsolateState

internal class PlanCategoryDetailsInteractorFetchBudgetRowsClosure3(
    private val planServiceState: IsolateState<PlanService>
) : suspend (CoroutineScope) -> Map<String, List<String>> {
    // Groups category ids by parent id; categories without a parent are dropped
    override suspend fun invoke(scope: CoroutineScope): Map<String, List<String>> = planServiceState.access { planService ->
        val idsMap = mutableMapOf<String, MutableList<String>>()
        planService.categories.values.forEach { category ->
            val group = category.parent?.id.orEmpty()
            idsMap.getOrPut(group, { mutableListOf() }).add(category.id)
        }
        // Example: A and B under P and C with no parent give {P=[A, B]}, because C's empty key is
        // dropped from the copy.
        idsMap.toMutableMap().apply { remove("") }
    }
}
