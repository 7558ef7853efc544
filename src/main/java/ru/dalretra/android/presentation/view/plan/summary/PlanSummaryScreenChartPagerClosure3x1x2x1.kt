/*
 * Wraps a selected date in an OnDaySelected event and sends it through the callback, passing the
 * date on as received.
 */
package ru.dalretra.android.presentation.view.plan.summary

import ru.dalretra.mobile.platform.PlatformDate

internal class PlanSummaryScreenChartPagerClosure3x1x2x1(
    private val onNavigationEvent: (PlanSummaryEvent) -> Unit,
) : (PlatformDate) -> Unit {
    override fun invoke(date: PlatformDate) = onItemSelected(date)
    fun onItemSelected(date: PlatformDate) {
        onNavigationEvent(PlanSummaryEvent.OnDaySelected(date))
    }
}
