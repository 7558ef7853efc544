/*
 * Holds a plan summary: fact and plan totals with plan residues for expenses and incomes, budget
 * rows for each side, the balance leftover and the start balance.
 */
package ru.dalretra.mobile.domain.service.plan

import ru.dalretra.mobile.platform.Decimal

data class PlanSummaryTable(
    val totalExpensesFact: Decimal,
    val totalExpensesPlan: Decimal,
    val totalIncomesFact: Decimal,
    val totalIncomesPlan: Decimal,
    val expensesPlanResidue: Decimal,
    val incomesPlanResidue: Decimal,
    val balanceLeftover: Decimal,
    val expensesBudget: List<PlanBudgetRow>,
    val incomesBudget: List<PlanBudgetRow>,
    val startBalance: Decimal
)
