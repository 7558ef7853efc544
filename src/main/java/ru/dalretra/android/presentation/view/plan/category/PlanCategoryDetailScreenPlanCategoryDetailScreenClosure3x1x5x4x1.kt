/*
 * Adapts the navigation callback into a no-argument click handler that always reports
 * PlanCategoryDetailEvent.OnAddFactOperationClick.
 */
package ru.dalretra.android.presentation.view.plan.category

internal class PlanCategoryDetailScreenPlanCategoryDetailScreenClosure3x1x5x4x1(
    private val onNavigationEvent: (PlanCategoryDetailEvent) -> Unit,
) : () -> Unit {
    private fun onAddFactOperationClick() {
        onNavigationEvent(PlanCategoryDetailEvent.OnAddFactOperationClick)
    }

    override fun invoke() {
        onAddFactOperationClick()
    }
}
