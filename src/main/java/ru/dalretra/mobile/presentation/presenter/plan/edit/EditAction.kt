/*
 * A closed set of actions: Dismiss, PickCategory and EditBudget. Because the interface is sealed,
 * a `when` over EditAction can be exhaustive without an else branch.
 */
package ru.dalretra.mobile.presentation.presenter.plan.edit

import amount.Amount
import app.budget.Instrument2
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.domain.service.budget.BudgetRow

sealed interface EditAction {
    /**
     * The only data is whether a row was removed.
     */
    data class Dismiss(
        val rowRemoved: Boolean,
    ) : EditAction

    /**
     * Two independent flags; nothing here stops both from being true or both false.
     */
    data class PickCategory(
        val showIncome: Boolean,
        val showOutcome: Boolean,
    ) : EditAction

    /**
     * Unlike the category view state, these amounts are nullable. isLoading defaults to false, so
     * callers may omit it, and copy() can switch it.
     */
    data class EditBudget(
        val id: BudgetRow.RowId,
        val period: Period,
        val isIncome: Boolean,
        val title: String,
        val plan: Amount<Instrument2.Data>?,
        val planCaption: String,
        val originalPlan: Amount<Instrument2.Data>?,
        val originalIsForecast: Boolean,
        val fact: Amount<Instrument2.Data>?,
        val factCaption: String,
        val residue: Amount<Instrument2.Data>?,
        val residueCaption: String,
        val canBeRepeated: Boolean,
        val repeat: Boolean,
        val repeatCaption: String,
        val canCompletePlan: Boolean,
        val completePlan: Boolean,
        val completePlanCaption: String,
        val completePlanDescription: String,
        val hint: String,
        val isLoading: Boolean = false,
    ) : EditAction
}
