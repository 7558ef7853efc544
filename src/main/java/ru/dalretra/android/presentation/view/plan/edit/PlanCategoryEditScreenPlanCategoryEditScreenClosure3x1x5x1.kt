/*
 * Turns an event callback into a Boolean handler that forwards each switch state, unchanged, as an
 * OnCompletePlanSwitch event.
 */
package ru.dalretra.android.presentation.view.plan.edit

internal class PlanCategoryEditScreenPlanCategoryEditScreenClosure3x1x5x1(
    private val onNavigationEvent: (PlanCategoryEditEvent) -> Unit,
) : (Boolean) -> Unit {
    fun navigate(checked: Boolean) {
        onNavigationEvent(PlanCategoryEditEvent.OnCompletePlanSwitch(checked))
    }

    override fun invoke(checked: Boolean) {
        navigate(checked)
    }
}
