/*
 * Runs dismiss, then sends OnNextPeriodClick through the navigation callback; both steps happen on
 * each call, dismiss first.
 */
package ru.dalretra.android.presentation.view.plan.summary

internal class PlanSummaryScreenBottomSheetContentClosure3x4x1(
    private val dismiss: () -> Unit,
    private val onNavigationEvent: (PlanSummaryEvent) -> Unit,
) : () -> Unit {
    override fun invoke() = dismissAndNavigate()
    fun dismissAndNavigate() {
        dismiss()
        onNavigationEvent(PlanSummaryEvent.OnNextPeriodClick)
    }
}
