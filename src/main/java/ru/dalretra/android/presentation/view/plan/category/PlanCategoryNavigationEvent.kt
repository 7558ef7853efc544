package ru.dalretra.android.presentation.view.plan.category

import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow

/**
 * What the children screen of a plan category asks its host to do.
 */
sealed interface PlanCategoryNavigationEvent {
    object BackPressed : PlanCategoryNavigationEvent

    data class CategoryRowClicked(val row: PlanSummaryRow) : PlanCategoryNavigationEvent
}
