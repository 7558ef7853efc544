package ru.dalretra.mobile.domain.service.smartbudget

import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.platform.Decimal

/**
 * One budgeted row of the smart budget: the plan row's sums, the residues of its child rows and
 * the part of its own residue that they do not hold.
 */
data class SmartBudgetItem(
    val rowId: BudgetRow.RowId,
    val budget: Decimal,
    val fact: Decimal,
    val residue: Decimal,
    val planned: Decimal,
    val processed: Decimal,
    val delta: Decimal,
    val plannedCount: Int,
    val childrenResidue: Decimal,
    val deltaResidue: Decimal
) {
    val id: BudgetRow.RowId get() = rowId
    val budgetId: BudgetRow.RowId get() = rowId
}
