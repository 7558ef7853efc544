/*
 * Collects a month's plan totals for income, expense and exchange difference, plus planned income
 * and expense amounts keyed by date.
 */
package ru.dalretra.mobile.domain.service.plan

import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate

data class PlanMonthTotals(
    val income: PlanTotals,
    val incomePlanned: Map<PlatformDate, Decimal>,
    val expense: PlanTotals,
    val expensePlanned: Map<PlatformDate, Decimal>,
    val exchangeDifference: PlanTotals
)
