/*
 * Resets the day selection by nulling selectedDay before building the state, then emits that state
 * without suspending.
 */
package ru.dalretra.mobile.presentation.view.plan.summary

import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryPresenter

internal class PlanSummaryScreenPlanSummaryScreenClosure8x3x3x1x1x1(
    private val receiver: PlanSummaryPresenter,
) : () -> Unit by {
    receiver.apply {
        selectedDay = null
        stateEvents.tryEmit(createState())
    }
}
