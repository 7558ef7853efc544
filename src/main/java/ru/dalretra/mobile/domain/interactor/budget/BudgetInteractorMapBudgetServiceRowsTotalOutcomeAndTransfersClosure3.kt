/*
 * Singleton function object that maps a budget row to its rest amount; invoke just delegates to
 * selectRest.
 */
package ru.dalretra.mobile.domain.interactor.budget

import ru.dalretra.mobile.platform.Decimal

internal object BudgetInteractorMapBudgetServiceRowsTotalOutcomeAndTransfersClosure3 : (BudgetRow) -> Decimal {
    fun selectRest(row: BudgetRow): Decimal = row.rest

    override fun invoke(row: BudgetRow): Decimal = selectRest(row)
}
