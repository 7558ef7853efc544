/*
 * Adapts the presenter's onHomeClick into a no-argument callback, and each invocation forwards
 * straight to that method.
 */
package ru.dalretra.mobile.presentation.view.plan.summary

import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryPresenter

internal class PlanSummaryScreenPlanSummaryScreenClosure8x2x1x6x1(
    private val receiver: PlanSummaryPresenter,
) : () -> Unit by receiver::onHomeClick
