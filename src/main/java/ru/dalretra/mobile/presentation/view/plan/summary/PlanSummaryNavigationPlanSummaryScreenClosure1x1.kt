/*
 * Suspending handler for navigation events that treats each event's first value as the target id,
 * wraps it with the presenter's request options and opens it through the presenter's router for
 * the period tied to its period key.
 */
package ru.dalretra.mobile.presentation.view.plan.summary

import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryPresenter
import unnamed.NavigationEvent
import unnamed.NavigationRequest
import unnamed.RequestTarget

internal class PlanSummaryNavigationPlanSummaryScreenClosure1x1(
    private val viewModel: PlanSummaryPresenter,
) : suspend (NavigationEvent) -> Unit {
    override suspend fun invoke(event: NavigationEvent) {
        // An event with no values ends the handler here, so nothing is opened.
        val targetId = event.values.firstOrNull() ?: return
        val navigator = viewModel.navigator()
        val period = viewModel.periodProvider().periodFor(viewModel.periodKey)
        val request = NavigationRequest(
            RequestTarget(targetId),
            viewModel.requestOptions,
        )
        navigator.router.open(request, period)
    }
}
