/*
 * Turns the navigation callback and a hasPlan flag captured at construction into a click handler
 * that emits OnEditClick.
 */
package ru.dalretra.android.presentation.view.plan.category

internal class PlanCategoryDetailScreenPlanCategoryDetailScreenClosure1x3x1(
    private val onNavigationEvent: (PlanCategoryDetailEvent) -> Unit,
    private val hasPlan: Boolean,
) : () -> Unit {
    private fun onTogglePlanClick() {
        // The flag is inverted, so hasPlan true sends OnEditClick(false) and hasPlan false sends
        // OnEditClick(true).
        onNavigationEvent(
            PlanCategoryDetailEvent.OnEditClick(!hasPlan),
        )
    }

    override fun invoke() {
        onTogglePlanClick()
    }
}
