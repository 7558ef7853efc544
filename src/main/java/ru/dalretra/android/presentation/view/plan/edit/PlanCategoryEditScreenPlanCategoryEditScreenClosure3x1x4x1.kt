/*
 * Adapts an event callback into a function taking a Decimal, reporting each value it receives as a
 * changed residue through OnResidueChanged.
 */
package ru.dalretra.android.presentation.view.plan.edit

import ru.dalretra.mobile.platform.Decimal

internal class PlanCategoryEditScreenPlanCategoryEditScreenClosure3x1x4x1(
    private val onNavigationEvent: (PlanCategoryEditEvent) -> Unit,
) : (Decimal) -> Unit {
    fun navigate(value: Decimal) {
        onNavigationEvent(PlanCategoryEditEvent.OnResidueChanged(value))
    }

    override fun invoke(value: Decimal) {
        navigate(value)
    }
}
