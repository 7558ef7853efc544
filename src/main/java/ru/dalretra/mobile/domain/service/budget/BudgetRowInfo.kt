package ru.dalretra.mobile.domain.service.budget

import ru.dalretra.mobile.platform.Decimal

/**
 * Read-only view of one budget row as handed out of the calculator.
 */
interface BudgetRowInfo {
    val rowId: BudgetRow.RowId
    val isDisabled: Boolean
    val isReadOnly: Boolean
    val isEmpty: Boolean
    val budget: Decimal

    /**
     * Builds a row from a plain row id and flags without exposing BudgetRowImpl.
     */
    companion object BudgetRowInfoFactory {
        fun create(
            id: BudgetRow.RowId,
            budget: Decimal,
            locked: Boolean,
            hidden: Boolean,
            forecast: Boolean,
        ): BudgetRowInfo = BudgetRowImpl(
            id = id,
            budget = budget,
            locked = locked,
            hidden = hidden,
            forecast = forecast,
        )
    }
}
