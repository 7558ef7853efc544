/*
 * Turns each day's plan rows into cached month totals and shares state across calls through atomic
 * references. The first call only records the month-start totals, built with the false flag and no
 * earlier totals. Each later call writes two entries in the service's totals cache for the same
 * month and date. The false entry is built from the rows and excluded amounts kept from the
 * previous call, and the true entry from the current rows, with the month-start totals as the base
 * of both. Every call then keeps its own rows and excluded amounts, so each false entry depends on
 * the call before it.
 */
package ru.dalretra.mobile.domain.service.plan

import java.util.concurrent.atomic.AtomicReference
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.platform.DateFactory
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate

internal class PlanServiceCalculateMonthTotalsClosure3(
    private val totalsAtMonthStart: AtomicReference<PlanMonthTotals?>,
    private val service: PlanService,
    private val month: MonthPeriod,
    private val incomePlanned: AtomicReference<HashMap<PlatformDate, Decimal>?>,
    private val expensePlanned: AtomicReference<HashMap<PlatformDate, Decimal>?>,
    private val previousRows: AtomicReference<List<PlanRow>?>,
    private val previousExcludedIncome: AtomicReference<Decimal?>,
    private val previousExcludedExpense: AtomicReference<Decimal?>
) : (List<PlanRow>, PlatformDate, Decimal, Decimal) -> Unit {

    override fun invoke(p1: List<PlanRow>, p2: PlatformDate, p3: Decimal, p4: Decimal) {
        calculateTotals(p1, p2, p3, p4)
    }

    private fun calculateTotals(
        rows: List<PlanRow>,
        date: PlatformDate,
        excludedIncome: Decimal,
        excludedExpense: Decimal
    ) {
        // The null check marks the first call. Later calls read previousRows and both previous
        // excluded values, which the end of every call sets, so they are present by the time the
        // else branch runs.
        if (totalsAtMonthStart.get() == null) {
            totalsAtMonthStart.set(
                service.buildTotals(
                    rows,
                    service.calculatePlanTotals(rows, month, date, false, excludedIncome, excludedExpense),
                    null,
                    incomePlanned.get()!!,
                    expensePlanned.get()!!
                )
            )
        } else {
            // Totals before the day's changes are built from the rows of the previous day
            service.totalsCache()[Triple(month, date, false)] =
                service.buildTotals(
                    previousRows.get()!!,
                    service.calculatePlanTotals(
                        previousRows.get()!!,
                        month,
                        date,
                        false,
                        previousExcludedIncome.get()!!,
                        previousExcludedExpense.get()!!
                    ),
                    totalsAtMonthStart.get(),
                    incomePlanned.get()!!,
                    expensePlanned.get()!!
                )

            // Kept in a local because the residue cache below reuses it.
            val planTotals = service.calculatePlanTotals(rows, month, date, true, excludedIncome, excludedExpense)

            service.totalsCache()[Triple(month, date, true)] =
                service.buildTotals(
                    rows,
                    planTotals,
                    totalsAtMonthStart.get(),
                    incomePlanned.get()!!,
                    expensePlanned.get()!!
                )
            // Residue totals are cached only when the date equals today, and always under the true
            // flag.
            if (date == DateFactory.today()) {
                service.residueCache()[Triple(month, DateFactory.today(), true)] =
                    service.residueTotals(rows, planTotals)
            }
        }
        // This runs in both branches, so the first call also leaves the state that the next call's
        // false entry is built from.
        previousRows.set(rows)
        previousExcludedIncome.set(excludedIncome)
        previousExcludedExpense.set(excludedExpense)
    }
}
