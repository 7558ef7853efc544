/*
 * Returns twice the given Int, so 7 maps to 14.
 */
package ru.dalretra.android.presentation.view.plan.summary

internal object PlanSummaryScreenFloatingButtonsClosure1x3 : (Int) -> Int {
    override fun invoke(value: Int) = value * 2
}
