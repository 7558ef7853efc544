/*
 * Returns its Int argument unchanged, so 5 maps to 5.
 */
package ru.dalretra.android.presentation.view.plan.summary

internal object PlanSummaryScreenPlanDayToolbarClosure : (Int) -> Int {
    override fun invoke(value: Int): Int = value
}
