/*
 * Adapts the navigation callback into a no-argument click handler that always reports
 * PlanCategoryDetailEvent.OnCloseClick when invoked.
 */
package ru.dalretra.android.presentation.view.plan.category

internal class PlanCategoryDetailScreenPlanCategoryDetailScreenClosure1x2x1(
    private val onNavigationEvent: (PlanCategoryDetailEvent) -> Unit,
) : () -> Unit {
    private fun onCloseClick() {
        onNavigationEvent(PlanCategoryDetailEvent.OnCloseClick)
    }

    override fun invoke() {
        onCloseClick()
    }
}
