/*
 * Clears the presenter's selected day, then emits a state built afterwards, so createState already
 * sees no selected day.
 */
package ru.dalretra.mobile.presentation.view.plan.summary

import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryPresenter

internal class PlanSummaryScreenPlanSummaryScreenClosure8x2x1x2x5x1x1(
    private val receiver: PlanSummaryPresenter,
) : () -> Unit by {
    receiver.apply {
        selectedDay = null
        stateEvents.tryEmit(createState())
    }
}
