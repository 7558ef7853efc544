/*
 * Each call runs dismiss and afterwards sends OnAddPlanClick through the navigation callback,
 * keeping that order every time.
 */
package ru.dalretra.android.presentation.view.plan.summary

internal class PlanSummaryScreenBottomSheetContentClosure3x3x1(
    private val dismiss: () -> Unit,
    private val onNavigationEvent: (PlanSummaryEvent) -> Unit,
) : () -> Unit {
    override fun invoke() = dismissAndNavigate()
    fun dismissAndNavigate() {
        dismiss()
        onNavigationEvent(PlanSummaryEvent.OnAddPlanClick)
    }
}
