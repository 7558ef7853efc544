package ru.dalretra.mobile.presentation.view.plan.summary

import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryPresenter

/**
 * Collector for a flow of Nothing, which cannot emit, so invoke is never actually called.
 */
internal class PlanSummaryNavigationPlanSummaryScreenClosure2x1(
    private val viewModel: PlanSummaryPresenter,
) : suspend (Nothing) -> Unit {
    // The collected values have type Nothing, so this body can never complete normally.
    override suspend fun invoke(value: Nothing): Unit = value
}
