/*
 * Wraps an event callback as a no-argument function that reports a dismiss event on every
 * invocation.
 */
package ru.dalretra.android.presentation.view.plan.edit

internal class PlanCategoryEditScreenPlanCategoryEditScreenClosure3x1x1x1(
    private val onNavigationEvent: (PlanCategoryEditEvent) -> Unit,
) : () -> Unit {
    fun navigate() {
        onNavigationEvent(PlanCategoryEditEvent.OnDismiss)
    }

    override fun invoke() {
        navigate()
    }
}
