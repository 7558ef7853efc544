/*
 * Wraps an event callback as a no-argument function that reports an amount tap whenever it runs.
 */
package ru.dalretra.android.presentation.view.plan.edit

internal class PlanCategoryEditScreenPlanCategoryEditScreenClosure2x1x1(
    private val onNavigationEvent: (PlanCategoryEditEvent) -> Unit,
) : () -> Unit {
    fun navigate() {
        onNavigationEvent(PlanCategoryEditEvent.OnAmountTap)
    }

    override fun invoke() {
        navigate()
    }
}
