/*
 * Singleton function object that maps a budget row to its budget amount; invoke just delegates to
 * selectBudget.
 */
package ru.dalretra.mobile.domain.interactor.budget

import ru.dalretra.mobile.platform.Decimal

internal object BudgetInteractorMapBudgetServiceRowsTotalOutcomeAndTransfersClosure2 : (BudgetRow) -> Decimal {
    fun selectBudget(row: BudgetRow): Decimal = row.budget

    override fun invoke(row: BudgetRow): Decimal = selectBudget(row)
}
