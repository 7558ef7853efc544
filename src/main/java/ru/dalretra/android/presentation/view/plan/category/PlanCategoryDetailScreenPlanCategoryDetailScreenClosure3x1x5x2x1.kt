/*
 * Adapts the navigation callback into a no-argument click handler that always reports
 * PlanCategoryDetailEvent.OnAddPlanClick.
 */
package ru.dalretra.android.presentation.view.plan.category

internal class PlanCategoryDetailScreenPlanCategoryDetailScreenClosure3x1x5x2x1(
    private val onNavigationEvent: (PlanCategoryDetailEvent) -> Unit,
) : () -> Unit {
    private fun onAddPlanClick() {
        onNavigationEvent(PlanCategoryDetailEvent.OnAddPlanClick)
    }

    override fun invoke() {
        onAddPlanClick()
    }
}
