/*
 * Wraps an event callback as a no-argument function that reports a back click each time it is
 * invoked.
 */
package ru.dalretra.android.presentation.view.plan.edit

internal class PlanCategoryEditScreenPlanCategoryEditScreenClosure1x1x1(
    private val onNavigationEvent: (PlanCategoryEditEvent) -> Unit,
) : () -> Unit {
    fun navigate() {
        onNavigationEvent.invoke(PlanCategoryEditEvent.OnBackClick)
    }

    override fun invoke(): Unit = navigate()
}
