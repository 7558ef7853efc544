/*
 * Suspend function value that fetches from the sections provider with a date range whose bounds
 * are both null, plus true and zero, then turns the result into operations sections.
 */
package ru.dalretra.mobile.domain.interactor.plan.category

import kotlinx.coroutines.CoroutineScope
import range.DateRange
import ru.dalretra.mobile.domain.service.plan.PlanCategorySectionsProvider

internal class PlanCategoryDetailsInteractorFetchRowOperationsClosure3(
    private val aggregator: PlanCategorySectionsProvider
) : suspend (CoroutineScope) -> List<PlanCategoryOperationsSection> {
    override suspend fun invoke(scope: CoroutineScope): List<PlanCategoryOperationsSection> =
        aggregator.fetch(DateRange(null, null), true, 0).toSections()
}
