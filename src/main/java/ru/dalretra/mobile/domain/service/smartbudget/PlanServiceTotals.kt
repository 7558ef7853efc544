package ru.dalretra.mobile.domain.service.smartbudget

import range.DateRange
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.toTransactionDate
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.domain.service.plan.PlanMonthTotals
import ru.dalretra.mobile.domain.service.plan.PlanRow
import ru.dalretra.mobile.domain.service.plan.PlanService
import ru.dalretra.mobile.domain.service.plan.PlanServiceBalanceServiceClosure2
import ru.dalretra.mobile.domain.service.plan.PlanTotals
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.plusDays
import ru.dalretra.mobile.platform.startOfDay

/**
 * The month's totals by direction as they stood at a date: operations count up to the start of
 * the date's day, or to its end when withDay is set. Without a date the month's rows of now count.
 * The plan rows yield no exchange difference, so its totals are zero.
 */
internal fun PlanService.getTotals(month: MonthPeriod, date: PlatformDate?, withDay: Boolean): PlanMonthTotals {
    val rows = if (date == null) rows(month) else rowsTill(month, if (withDay) date.startOfDay().plusDays(1) else date.startOfDay())
    val zero = PlanTotals(Decimal.ZERO, Decimal.ZERO, Decimal.ZERO, Decimal.ZERO, Decimal.ZERO, Decimal.ZERO, Decimal.ZERO)
    return PlanMonthTotals(totals(rows, true), emptyMap(), totals(rows, false), emptyMap(), zero)
}

/**
 * The balance of the budget's accounts at a date, or of all their operations without one.
 */
internal fun PlanService.getBalance(date: PlatformDate?): Decimal =
    PlanServiceBalanceServiceClosure2(null, this)().calculateTotals(date?.toTransactionDate()).first.sum

/**
 * The month's plan rows with the operations dated before end; the month's reminder markers all
 * count, those still planned before end as expired.
 */
private fun PlanService.rowsTill(month: MonthPeriod, end: PlatformDate): List<PlanRow> {
    val budgetService = budgetService()
    val monthEnd = month.shift(1).startDate
    val calculator = budgetService.createCalculator(true)
    budgetService.budgetForMonths(listOf(month)).forEach { calculator.configure(it) }
    val expired = HashMap<BudgetRow.RowId, Decimal>()
    val plannedCount = HashMap<BudgetRow.RowId, Int>()
    val markers = budgetService.fetchReminderMarkers(listOf(DateRange(month.startDate, monthEnd)))
    val transactions = budgetService.fetchTransactions(listOf(DateRange(month.startDate, minOf(end, monthEnd))))
    (transactions + markers).forEach {
        if (it.state != MoneyOperation.State.DELETED) calculator.splitOperation(it, it.state)
    }
    markers.filter { it.state == MoneyOperation.State.PLANNED }.forEach { marker ->
        val pair = calculator.buildRow(marker) ?: return@forEach
        generateSequence(pair.first) { budgetService.parentOf(it) }.forEach { id ->
            plannedCount[id] = (plannedCount[id] ?: 0) + 1
            if (marker.date < end) expired[id] = (expired[id] ?: Decimal.ZERO) + pair.second
        }
    }
    return calculator.getBudgetItems().filter { !isExcluded(it.id to it.fact) }.mapNotNull { row ->
        val planId = PlanRow.Id.fromBudgetId(row.id) ?: return@mapNotNull null
        val residue = if (row.budget.signum() != 0) maxOf(Decimal.ZERO, row.planned, row.budget - row.fact) else Decimal.ZERO
        PlanRow(
            planId, budgetService.parentOf(row.id)?.let { PlanRow.Id.fromBudgetId(it) },
            row.fact, row.budget, residue, expired[row.id] ?: Decimal.ZERO, row.planned, plannedCount[row.id] ?: 0,
            row.processed, row.delta, row.isLocked, row.isHidden, row.isForecast
        )
    }
}
