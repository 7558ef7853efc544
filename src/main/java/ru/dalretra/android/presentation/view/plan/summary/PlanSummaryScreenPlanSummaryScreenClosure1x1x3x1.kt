/*
 * Zero-argument callback that sends PlanSummaryEvent.OnRefreshSwiped to the captured navigation
 * handler on every call.
 */
package ru.dalretra.android.presentation.view.plan.summary

internal class PlanSummaryScreenPlanSummaryScreenClosure1x1x3x1(
    private val onNavigationEvent: (PlanSummaryEvent) -> Unit,
) : () -> Unit {
    override operator fun invoke() {
        onNavigationEvent(PlanSummaryEvent.OnRefreshSwiped)
    }
}
