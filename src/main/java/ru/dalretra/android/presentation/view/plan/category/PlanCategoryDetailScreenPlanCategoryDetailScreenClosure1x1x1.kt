/*
 * Adapts the navigation callback into a no-argument click handler that always reports
 * PlanCategoryDetailEvent.OnBackClick.
 */
package ru.dalretra.android.presentation.view.plan.category

internal class PlanCategoryDetailScreenPlanCategoryDetailScreenClosure1x1x1(
    private val onNavigationEvent: (PlanCategoryDetailEvent) -> Unit,
) : () -> Unit {
    private fun onBackClick() {
        onNavigationEvent(PlanCategoryDetailEvent.OnBackClick)
    }

    override fun invoke() {
        onBackClick()
    }
}
