/*
 * A shared no-op action; invoking it has no effect.
 */
package ru.dalretra.android.presentation.view.plan.summary

internal object PlanSummaryChartZeroChartClosure1x2 : () -> Unit {
    override fun invoke() {
    }
}
