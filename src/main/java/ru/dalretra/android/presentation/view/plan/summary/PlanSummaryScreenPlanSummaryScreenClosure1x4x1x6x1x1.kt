/*
 * Wraps each clicked planned operation in an OnPlanOperationClick event and passes it to the
 * stored onNavigationEvent callback, doing nothing else.
 */
package ru.dalretra.android.presentation.view.plan.summary

import ru.dalretra.mobile.domain.interactor.plan.calendar.PlannedOperationVO

internal class PlanSummaryScreenPlanSummaryScreenClosure1x4x1x6x1x1(
    private val onNavigationEvent: (PlanSummaryEvent) -> Unit,
) : (PlannedOperationVO) -> Unit {

    override fun invoke(it: PlannedOperationVO) {
        onNavigationEvent(PlanSummaryEvent.OnPlanOperationClick(it))
    }
}
