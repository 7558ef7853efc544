/*
 * Selects the day before the current period's date. It looks up the period by currentPeriodId and
 * converts it to a date. It shifts that date back one day, clears needsReset, logs an analytics
 * event with the formatted day, and then selects that day.
 */
package ru.dalretra.mobile.presentation.view.plan.summary

import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryPresenter
import unnamed.toCashbackDate
import unnamed.trackEventWithParam

internal class PlanSummaryScreenPlanSummaryScreenClosure8x2x1x9x1(
    private val receiver: PlanSummaryPresenter,
) : () -> Unit by {
    receiver.apply {
        val currentDate = planProvider().findPeriod(currentPeriodId).toCashbackDate().date
        val targetDay = currentDate.shiftDays(-1)
        needsReset = false
        trackEventWithParam("day", targetDay.format(), analytics, "plans_safe-to-spend.open")
        selectDay(targetDay)
    }
}
