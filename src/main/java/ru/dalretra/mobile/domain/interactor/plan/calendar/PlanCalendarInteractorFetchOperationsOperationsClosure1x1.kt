/*
 * Reads the cached plan rows for one period inside the cache's access block.
 */
package ru.dalretra.mobile.domain.interactor.plan.calendar

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.platform.IsolateState
import operation.PlanCalendarRowItem

internal class PlanCalendarInteractorFetchOperationsOperationsClosure1x1(
    private val cache: IsolateState<PlanCalendarCache>,
    private val period: Period
) : suspend (CoroutineScope) -> List<PlanCalendarRowItem>? {

    override suspend fun invoke(scope: CoroutineScope): List<PlanCalendarRowItem>? =
        cache.access {
            // Returns whatever operationsForPeriod yields, including null; this closure never
            // loads data into the cache.
            it.operationsForPeriod(period)
        }
}
