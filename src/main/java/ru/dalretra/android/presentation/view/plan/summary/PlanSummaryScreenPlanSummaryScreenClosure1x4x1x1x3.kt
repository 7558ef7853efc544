/*
 * Identity mapping that returns the given Int unchanged.
 */
package ru.dalretra.android.presentation.view.plan.summary

internal object PlanSummaryScreenPlanSummaryScreenClosure1x4x1x1x3 : (Int) -> Int {
    override fun invoke(it: Int): Int = it
}
