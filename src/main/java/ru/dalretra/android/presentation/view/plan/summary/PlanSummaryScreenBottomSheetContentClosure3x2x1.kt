/*
 * Calls dismiss first and only then sends OnCloseClick, so each invocation does both steps in that
 * fixed order.
 */
package ru.dalretra.android.presentation.view.plan.summary

internal class PlanSummaryScreenBottomSheetContentClosure3x2x1(
    private val dismiss: () -> Unit,
    private val onNavigationEvent: (PlanSummaryEvent) -> Unit,
) : () -> Unit {
    override fun invoke() = dismissAndNavigate()
    fun dismissAndNavigate() {
        dismiss()
        onNavigationEvent(PlanSummaryEvent.OnCloseClick)
    }
}
