package ru.dalretra.android.presentation.view.plan.summary

internal class PlanSummaryScreenPlanSummaryScreenClosure1x4x1x2x1(
    private val onNavigationEvent: (PlanSummaryEvent) -> Unit,
) : (Int) -> Unit {

    // Page 1 is the middle page; landing on either side of it raises an event
    override fun invoke(value: Int) {
        // Page 1 itself raises nothing, so settling back on the middle page is a no-op.
        when {
            value < 1 -> onNavigationEvent(PlanSummaryEvent.OnShareClick)
            value > 1 -> onNavigationEvent(PlanSummaryEvent.OnPreviousPeriodClick)
        }
    }
}
