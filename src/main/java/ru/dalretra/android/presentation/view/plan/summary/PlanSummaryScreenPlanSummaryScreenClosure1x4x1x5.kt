/*
 * Applies the same mapping: i is doubled, then divided by three with truncation, so 3 gives 2.
 */
package ru.dalretra.android.presentation.view.plan.summary

internal object PlanSummaryScreenPlanSummaryScreenClosure1x4x1x5 : (Int) -> Int {

    override fun invoke(i: Int): Int {
        return i * 2 / 3
    }
}
