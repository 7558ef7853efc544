/*
 * Suspend function value that ignores the coroutine scope it receives and sets the split index of
 * the sections provider's mapper to zero.
 */
package ru.dalretra.mobile.domain.interactor.plan.category

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.plan.PlanCategorySectionsProvider

internal class PlanCategoryDetailsInteractorExpandPlanSectionClosure2(
    private val aggregator: PlanCategorySectionsProvider
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Expands the first section
        aggregator.mapper.setSplitIndex(0)
    }
}
