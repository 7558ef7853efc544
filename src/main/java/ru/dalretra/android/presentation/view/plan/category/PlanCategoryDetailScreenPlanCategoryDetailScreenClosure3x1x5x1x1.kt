/*
 * One-argument handler that wraps the given PlannedOperationVO in OnPlanOperationClick and passes
 * it to the navigation callback.
 */
package ru.dalretra.android.presentation.view.plan.category

import ru.dalretra.mobile.domain.interactor.plan.calendar.PlannedOperationVO

internal class PlanCategoryDetailScreenPlanCategoryDetailScreenClosure3x1x5x1x1(
    private val onNavigationEvent: (PlanCategoryDetailEvent) -> Unit,
) : (PlannedOperationVO) -> Unit {
    private fun onPlanOperationClick(plannedOperation: PlannedOperationVO) {
        onNavigationEvent(PlanCategoryDetailEvent.OnPlanOperationClick(plannedOperation))
    }

    /**
     * Implementing the function type lets an instance be passed wherever a (PlannedOperationVO) ->
     * Unit is expected, with the operation forwarded as is.
     */
    override fun invoke(plannedOperation: PlannedOperationVO) {
        onPlanOperationClick(plannedOperation)
    }
}
