/*
 * Models the rows of a budget plan as a closed set of three kinds. Each kind exposes fact, planned
 * and residue amounts and an optional plan id.
 */
package ru.dalretra.mobile.domain.service.plan

import ru.dalretra.mobile.domain.service.smartbudget.CategoryDO
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.platform.Decimal

sealed interface PlanBudgetRow {
    val planId: PlanRow.Id?
    val fact: Decimal
    val planned: Decimal
    val residue: Decimal

    /**
     * A category row linked to both a budget row and a plan row.
     */
    data class Planned(
        val budgetId: BudgetRow.RowId,
        override val planId: PlanRow.Id,
        val category: CategoryDO,
        val budget: Decimal,
        override val fact: Decimal,
        override val planned: Decimal,
        override val residue: Decimal,
        val isForecast: Boolean,
        val parentId: BudgetRow.RowId?
    ) : PlanBudgetRow

    /**
     * Carries only a fact amount. planId is typed Nothing? so it can only be null, and planned and
     * residue are fixed at zero.
     */
    data class Other(
        val isIncome: Boolean,
        override val fact: Decimal
    ) : PlanBudgetRow {
        override val planId: Nothing? = null
        override val planned: Decimal = Decimal.ZERO
        override val residue: Decimal = Decimal.ZERO
    }

    data class Transfer(
        override val planId: PlanRow.Id,
        val type: Type,
        val isIncome: Boolean,
        val budget: Decimal,
        override val fact: Decimal,
        override val planned: Decimal,
        override val residue: Decimal
    ) : PlanBudgetRow {
        enum class Type {
            Savings,
            Loans,
            Debts,
            Others
        }
    }
}
