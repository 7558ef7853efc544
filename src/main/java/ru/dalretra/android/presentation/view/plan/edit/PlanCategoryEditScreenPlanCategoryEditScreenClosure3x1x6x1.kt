/*
 * Turns an event callback into a Boolean handler that forwards each switch state, as given, in an
 * OnRepeatPlanSwitch event.
 */
package ru.dalretra.android.presentation.view.plan.edit

internal class PlanCategoryEditScreenPlanCategoryEditScreenClosure3x1x6x1(
    private val onNavigationEvent: (PlanCategoryEditEvent) -> Unit,
) : (Boolean) -> Unit {
    fun navigate(checked: Boolean) {
        onNavigationEvent(PlanCategoryEditEvent.OnRepeatPlanSwitch(checked))
    }

    override fun invoke(checked: Boolean) {
        navigate(checked)
    }
}
