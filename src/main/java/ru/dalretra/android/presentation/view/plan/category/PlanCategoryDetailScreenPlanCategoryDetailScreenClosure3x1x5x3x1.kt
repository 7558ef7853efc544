/*
 * One-argument handler that wraps the given FactOperationVO in OnFactOperationClick and passes it
 * to the navigation callback.
 */
package ru.dalretra.android.presentation.view.plan.category

import ru.dalretra.mobile.domain.interactor.plan.summary.FactOperationVO

internal class PlanCategoryDetailScreenPlanCategoryDetailScreenClosure3x1x5x3x1(
    private val onNavigationEvent: (PlanCategoryDetailEvent) -> Unit,
) : (FactOperationVO) -> Unit {
    private fun onFactOperationClick(factOperation: FactOperationVO) {
        onNavigationEvent(PlanCategoryDetailEvent.OnFactOperationClick(factOperation))
    }

    /**
     * Implementing the function type lets an instance be passed wherever a (FactOperationVO) ->
     * Unit is expected, with the value forwarded unchanged.
     */
    override fun invoke(factOperation: FactOperationVO) {
        onFactOperationClick(factOperation)
    }
}
