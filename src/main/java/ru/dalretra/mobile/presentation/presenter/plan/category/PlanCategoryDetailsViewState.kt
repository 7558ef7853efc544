/*
 * Immutable snapshot of a plan category's details: plan, fact and residue amounts each paired with
 * caption text, plus flags, an optional chart and warning, and an operations list.
 */
package ru.dalretra.mobile.presentation.presenter.plan.category

import amount.Amount
import app.budget.Instrument2
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.service.plan.PlanRow

/**
 * The operations list is typed as Any, so its items can be of any type; chart and paymentsWarning
 * may be null.
 */
data class PlanCategoryDetailsViewState(
    val id: PlanRow.Id,
    val period: Period,
    val isIncome: Boolean,
    val title: String,
    val isEditable: Boolean,
    val hasChildren: Boolean,
    val plan: Amount<Instrument2.Data>,
    val planCaption: String,
    val fact: Amount<Instrument2.Data>,
    val factCaption: String,
    val residue: Amount<Instrument2.Data>,
    val residueCaption: String,
    val chart: Chart?,
    val paymentsWarning: String?,
    val operations: List<Any>,
    val planCanBeFinished: Boolean,
    val childPlanCanBeAdded: Boolean,
) {
    /**
     * Two float values for the chart; as a data class, equality compares both.
     */
    data class Chart(
        val value: Float,
        val excessValue: Float,
    )
}
