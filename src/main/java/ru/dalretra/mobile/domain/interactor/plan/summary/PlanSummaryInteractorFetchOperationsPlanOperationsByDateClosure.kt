/*
 * For each period in datesToFetch, builds the list of plan items mapped for display, all inside
 * one planServiceState.access call. The user's product is read once and shared by every mapped
 * item, and today is passed to the mapper unchanged.
 */
package ru.dalretra.mobile.domain.interactor.plan.summary

import kotlin.sequences.Sequence

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.service.plan.PlanItemMapper
import ru.dalretra.mobile.domain.service.plan.PlanService
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.platform.PlatformDate

internal class PlanSummaryInteractorFetchOperationsPlanOperationsByDateClosure(
    private val planServiceState: IsolateState<PlanService>,
    private val datesToFetch: Sequence<Period>,
    private val today: PlatformDate
) : suspend (CoroutineScope) -> Map<Period, List<*>> {

    override suspend fun invoke(scope: CoroutineScope): Map<Period, List<*>> =
        planServiceState.access { planService: PlanService ->
            val currentProduct = planService.getContext().user.product
            // associateWith walks the sequence once and calls getPlanItems for each period; if a
            // period appears twice, the later list replaces the earlier one.
            datesToFetch.associateWith { date ->
                planService.getPlanItems(date, true)
                    .map { PlanItemMapper.toPlanItem(it, today, currentProduct) }
            }
        }
}
