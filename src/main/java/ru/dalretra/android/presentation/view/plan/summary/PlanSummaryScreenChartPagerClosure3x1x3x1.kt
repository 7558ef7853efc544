/*
 * Each call takes no arguments and sends the OnRefreshSwiped event through the navigation
 * callback.
 */
package ru.dalretra.android.presentation.view.plan.summary

internal class PlanSummaryScreenChartPagerClosure3x1x3x1(
    private val onNavigationEvent: (PlanSummaryEvent) -> Unit,
) : () -> Unit {
    override fun invoke() = emitDefaultEvent()
    fun emitDefaultEvent() {
        onNavigationEvent(PlanSummaryEvent.OnRefreshSwiped)
    }
}
