package ru.dalretra.android.presentation.view.plan.unplannedsummary

import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow

/**
 * What the unplanned summary screen asks its fragment to do.
 */
sealed interface Action {
    object Back : Action

    data class OpenPlan(val row: PlanSummaryRow) : Action
}
