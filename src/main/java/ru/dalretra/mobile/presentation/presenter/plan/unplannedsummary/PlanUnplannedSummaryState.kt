package ru.dalretra.mobile.presentation.presenter.plan.unplannedsummary

import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewState

/**
 * The unplanned incomes or expenses of a month, as the summary content of the plan screen.
 */
data class PlanUnplannedSummaryState(
    val content: PlanSummaryViewState.Content
)
