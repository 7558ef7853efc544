/*
 * Exposes a budget row's id, budget and flags, and its factory makes one as a BudgetRowImpl, so
 * callers need not name that class.
 */
package ru.dalretra.mobile.domain.service.budget

import ru.dalretra.mobile.platform.Decimal

/**
 * The editable part of one budget row: its budget and flags.
 */
interface BudgetRowInfo {
    val id: BudgetRow.RowId
    val isForecast: Boolean
    val isHidden: Boolean
    val isLocked: Boolean
    val budget: Decimal

    companion object BudgetRowInfoFactory {
        /**
         * Called as BudgetRowInfo(...) through the companion's invoke operator.
         */
        operator fun invoke(
            id: BudgetRow.RowId,
            budget: Decimal,
            locked: Boolean,
            hidden: Boolean,
            forecast: Boolean,
        ): BudgetRowInfo = BudgetRowImpl(
            id = id,
            budget = budget,
            isLocked = locked,
            isHidden = hidden,
            isForecast = forecast,
        )
    }
}
