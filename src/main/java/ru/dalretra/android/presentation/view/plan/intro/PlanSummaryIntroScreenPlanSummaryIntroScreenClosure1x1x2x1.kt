/*
 * Turns a no-argument callback into one PlanIntroActionFirst event sent to onEvent on every
 * invocation.
 */
package ru.dalretra.android.presentation.view.plan.intro

internal class PlanSummaryIntroScreenPlanSummaryIntroScreenClosure1x1x2x1(private val onEvent: (PlanIntroAction) -> Unit) : () -> Unit {
    fun sendDismissEvent() {
        onEvent(PlanIntroAction.PlanIntroActionFirst.INSTANCE)
    }

    override fun invoke() {
        sendDismissEvent()
    }
}
