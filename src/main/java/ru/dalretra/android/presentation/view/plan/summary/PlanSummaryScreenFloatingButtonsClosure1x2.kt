/*
 * Doubles its Int argument; for example, 12 becomes 24.
 */
package ru.dalretra.android.presentation.view.plan.summary

internal object PlanSummaryScreenFloatingButtonsClosure1x2 : (Int) -> Int {
    override fun invoke(value: Int) = value * 2
}
