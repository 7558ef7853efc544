/*
 * Zero-argument callback that sends PlanSummaryEvent.OnDismissClick to the captured navigation
 * handler on every call.
 */
package ru.dalretra.android.presentation.view.plan.summary

internal class PlanSummaryScreenPlanSummaryScreenClosure1x1x2x1(
    private val onNavigationEvent: (PlanSummaryEvent) -> Unit,
) : () -> Unit {
    override operator fun invoke() {
        onNavigationEvent(PlanSummaryEvent.OnDismissClick)
    }
}
