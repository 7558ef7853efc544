/*
 * Singleton function object that maps a budget row to its fact amount; invoke just delegates to
 * selectFact.
 */
package ru.dalretra.mobile.domain.interactor.budget

import ru.dalretra.mobile.platform.Decimal

internal object BudgetInteractorMapBudgetServiceRowsTotalIncomeAndTransfersClosure4 : (BudgetRow) -> Decimal {
    fun selectFact(row: BudgetRow): Decimal = row.fact

    override fun invoke(row: BudgetRow): Decimal = selectFact(row)
}
