package ru.dalretra.mobile.domain.service.plan

/**
 * Month totals split into per-direction plan totals plus separately kept planned amounts.
 */
data class PlanMonthTotals(
    val income: PlanTotals,
    val incomePlanned: Amounts,
    val expense: PlanTotals,
    val expensePlanned: Amounts,
    val exchangeDifference: PlanTotals
)
