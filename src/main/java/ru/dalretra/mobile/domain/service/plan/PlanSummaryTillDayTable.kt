/*
 * Holds total expenses, total incomes and a balance leftover as one value.
 */
package ru.dalretra.mobile.domain.service.plan

import ru.dalretra.mobile.platform.Decimal

data class PlanSummaryTillDayTable(
    val totalExpenses: Decimal,
    val totalIncomes: Decimal,
    val balanceLeftover: Decimal
)
