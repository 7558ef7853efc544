/*
 * Identity mapping that returns the given Int unchanged.
 */
package ru.dalretra.android.presentation.view.plan.summary

internal object PlanSummaryScreenPlanDayToolbarClosure2 : (Int) -> Int {
    override fun invoke(it: Int): Int = it
}
