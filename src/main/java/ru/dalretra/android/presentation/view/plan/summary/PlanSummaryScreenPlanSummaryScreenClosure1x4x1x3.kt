/*
 * Returns two thirds of i, truncated: 5 gives 10/3, so 3.
 */
package ru.dalretra.android.presentation.view.plan.summary

internal object PlanSummaryScreenPlanSummaryScreenClosure1x4x1x3 : (Int) -> Int {

    override fun invoke(i: Int): Int {
        return i * 2 / 3
    }
}
