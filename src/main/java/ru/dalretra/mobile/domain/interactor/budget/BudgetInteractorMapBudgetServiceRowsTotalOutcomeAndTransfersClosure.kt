/*
 * Singleton function object that maps a budget row to its planned amount; invoke just delegates to
 * selectPlanned.
 */
package ru.dalretra.mobile.domain.interactor.budget

import ru.dalretra.mobile.platform.Decimal

internal object BudgetInteractorMapBudgetServiceRowsTotalOutcomeAndTransfersClosure : (BudgetRow) -> Decimal {
    fun selectPlanned(row: BudgetRow): Decimal = row.planned

    override fun invoke(row: BudgetRow): Decimal = selectPlanned(row)
}
