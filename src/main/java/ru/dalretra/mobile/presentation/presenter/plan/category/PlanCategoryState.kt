package ru.dalretra.mobile.presentation.presenter.plan.category

import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow

/**
 * The children of a plan category: the category's title, its direction and one summary row per
 * child category.
 */
data class PlanCategoryState(
    val title: String,
    val rows: List<PlanSummaryRow>,
    val isIncome: Boolean
)
