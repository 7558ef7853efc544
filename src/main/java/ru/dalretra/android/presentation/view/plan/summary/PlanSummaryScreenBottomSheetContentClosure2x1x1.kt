/*
 * Turns a Boolean callback into a plan summary event: each call sends OnOpeningBalanceSwitched
 * carrying the received flag unchanged.
 */
package ru.dalretra.android.presentation.view.plan.summary

internal class PlanSummaryScreenBottomSheetContentClosure2x1x1(
    private val onNavigationEvent: (PlanSummaryEvent) -> Unit,
) : (Boolean) -> Unit {
    override fun invoke(exclude: Boolean) = onExpandedChanged(exclude)
    fun onExpandedChanged(exclude: Boolean) {
        onNavigationEvent(PlanSummaryEvent.OnOpeningBalanceSwitched(exclude))
    }
}
