/*
 * Adapts an event callback into a function taking a Decimal, so each value passed in is reported
 * as a changed plan amount.
 */
package ru.dalretra.android.presentation.view.plan.edit

import ru.dalretra.mobile.platform.Decimal

internal class PlanCategoryEditScreenPlanCategoryEditScreenClosure3x1x2x1(
    private val onNavigationEvent: (PlanCategoryEditEvent) -> Unit,
) : (Decimal) -> Unit {
    fun navigate(value: Decimal) {
        onNavigationEvent(PlanCategoryEditEvent.OnPlanChanged(value))
    }

    override fun invoke(value: Decimal) {
        navigate(value)
    }
}
