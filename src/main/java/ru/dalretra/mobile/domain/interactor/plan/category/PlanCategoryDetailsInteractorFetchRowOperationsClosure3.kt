package ru.dalretra.mobile.domain.interactor.plan.category

import kotlinx.coroutines.CoroutineScope
import range.DateRange
import ru.dalretra.mobile.domain.service.plan.PlanCategorySectionsProvider

internal class PlanCategoryDetailsInteractorFetchRowOperationsClosure3(
    private val aggregator: PlanCategorySectionsProvider
) : suspend (CoroutineScope) -> Any {
    /**
     * Both DateRange bounds are null and the last argument is 0.
     */
    override suspend fun invoke(scope: CoroutineScope): Any =
        aggregator.fetch(DateRange(null, null), true, 0).toSections()
}
