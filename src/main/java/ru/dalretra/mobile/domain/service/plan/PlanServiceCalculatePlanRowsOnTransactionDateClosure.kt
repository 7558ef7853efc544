/*
 * Rebuilds plan rows day by day up to a given date and passes each day's results to callbacks. A
 * date past the end returns true and does no work. Otherwise every day after the last handled date
 * is processed and the call returns false. For each day it runs onDate, clears the calculator,
 * reapplies all reminder markers with their effective state and reports each one to
 * onReminderMarker. It then turns the calculator's budget items into PlanRow objects with archive
 * sums, counts and deltas, and hands them to onRows. previousDate, excludedIncome and
 * excludedExpense must be non-null before the first call.
 */
package ru.dalretra.mobile.domain.service.plan

import java.util.concurrent.atomic.AtomicReference
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.ReminderMarker2
import ru.dalretra.mobile.domain.service.budget.BudgetCalculator2
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.platform.DateFactory
import ru.dalretra.mobile.platform.DateRange
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.isDefined
import ru.dalretra.mobile.platform.truncated

internal class PlanServiceCalculatePlanRowsOnTransactionDateClosure(
    private val dates: wg.c_2<PlatformDate>,
    private val previousDate: AtomicReference<PlatformDate?>,
    private val toDate: PlatformDate,
    private val onDate: ((PlatformDate) -> Unit)?,
    private val calculator: BudgetCalculator2,
    private val reminderMarkers: List<ReminderMarker2>,
    private val service: PlanService,
    private val reminderMarkerProcessDates: Map<ReminderMarker2, PlatformDate>?,
    private val now: PlatformDate,
    private val onReminderMarker: ((BudgetRow.RowId, Decimal, PlatformDate, MoneyOperation.State, Boolean) -> Unit)?,
    private val onRows: (List<PlanRow>, PlatformDate, Decimal, Decimal) -> Unit,
    private val excludedIncome: AtomicReference<Decimal?>,
    private val excludedExpense: AtomicReference<Decimal?>
) : (PlatformDate) -> Boolean {

    override fun invoke(it: PlatformDate): Boolean {
        return processDate(it)
    }

    private fun processDate(d: PlatformDate): Boolean {
        val date = d.truncated()
        // When dates.e() gives null, today serves as the end.
        val end: PlatformDate = dates.e() ?: DateFactory.today()
        // Returning true marks a date past the end. Nothing is recalculated and previousDate stays
        // the same.
        if (date > end) {
            return true
        }
        // A date that is not after previousDate was already handled, so it does nothing and
        // returns false.
        if (date > previousDate.get()!!) {
            // Every day since the previously handled date is recalculated; on today the range runs up to toDate
            val days = if (date == DateFactory.today()) {
                DateRange(
                    previousDate.get()!!,
                    toDate
                ) + listOf(DateFactory.today())
            } else {
                (DateRange(previousDate.get()!!, date))
            }
            days.forEach { day ->
                onDate?.invoke(day)
                // Clearing both states makes each day a full recalculation from all markers
                // instead of a change to the previous day's result.
                calculator.resetRows(MoneyOperation.State.PLANNED)
                calculator.resetRows(MoneyOperation.State.PROCESSED)
                // The archive sums and planned counts belong to one day and start empty for each
                // day.
                val archive = mutableMapOf<BudgetRow.RowId, Decimal>()
                val transactionCountById = mutableMapOf<BudgetRow.RowId, Int>()
                reminderMarkers.forEach { operation ->
                    val pair = calculator.buildRow(operation)
                    // A marker is skipped entirely, callback included, when its row can't be built
                    // or the service excludes it.
                    if (pair != null && !service.isExcluded(pair)) {
                        // A known process date overrides the marker's own state
                        var state = operation.state
                        val processDate = reminderMarkerProcessDates?.get(operation)
                        // Example: a marker processed on the 10th counts as planned on the 9th and
                        // as processed from the 10th on. With no process date, the marker's own
                        // state stands.
                        if (processDate != null && processDate <= day) {
                            state = MoneyOperation.State.PROCESSED
                        } else if (processDate != null && processDate > day) {
                            state = MoneyOperation.State.PLANNED
                        }
                        // A marker counts as before now only if its date is earlier than both the
                        // day being handled and now.
                        val isBeforeNow = operation.date < day && operation.date < now
                        // The row is applied with whatever effective state it has. Only planned
                        // rows go on to the counts and the archive.
                        calculator.applyRow(pair, state)
                        if (state == MoneyOperation.State.PLANNED) {
                            var id: BudgetRow.RowId? = pair.first
                            val sum = pair.second
                            // Planned operations count for the row and for all of its parents
                            while (id != null) {
                                // Example: a planned 30 on child row C under parent P, dated
                                // before now, gives count 1 and archive 30 to both C and P. The
                                // walk stops when parentOf returns null.
                                transactionCountById[id] = (transactionCountById[id] ?: 0) + 1

                                if (isBeforeNow) {
                                    val archiveValue = archive[id] ?: Decimal.ZERO
                                    archive[id] = archiveValue.add(sum)
                                }
                                id = service.budgetService().parentOf(id)
                            }
                        }
                        // Every applied marker is reported, planned or processed, with the
                        // marker's own date and not the day being handled.
                        onReminderMarker?.invoke(
                            pair.first,
                            pair.second,
                            operation.date,
                            state,
                            isBeforeNow
                        )
                    }
                }

                // Budget items whose id has no PlanRow id are dropped. The parent id is null when
                // there is no parent or when the parent can't be mapped.
                val planRows = calculator.budgetItems.mapNotNull { budgetRow ->
                    val planId = PlanRow.Id.fromBudgetId(budgetRow.id)
                    planId?.let {
                        val parentId = service.budgetService().parentOf(budgetRow.id)?.let {
                            PlanRow.Id.fromBudgetId(
                                it
                            )
                        }
                        PlanRow(
                            planId,
                            parentId,
                            budgetRow.amount,
                            budgetRow.balance,
                            if (budgetRow.balance.isDefined) {
                                // Computed only when the balance is defined; otherwise this
                                // argument is zero.
                                gc.a_2.k(
                                    Decimal.ZERO,
                                    budgetRow.sum,
                                    budgetRow.balance.subtract(budgetRow.amount)
                                )
                            } else {
                                Decimal.ZERO
                            },
                            archive[budgetRow.id] ?: Decimal.ZERO,
                            budgetRow.sum,
                            transactionCountById[budgetRow.id] ?: 0,
                            budgetRow.actualSum,
                            budgetRow.forecastSum,
                            budgetRow.isEmpty,
                            budgetRow.isReadOnly,
                            budgetRow.isDisabled
                        )
                    }
                }
                // Child residues grouped under each parent id, for the delta step below. A row
                // with no entry here uses zero.
                val residuesByParentId = planRows.childResiduesByParent(null) {
                    it.residue
                }
                val deltaRows = planRows.map {
                    val subtractingValue = residuesByParentId[it.planId] ?: Decimal.ZERO
                    it.copy(delta = gc.a_2.j(it.residue, subtractingValue))
                }
                // The excluded amounts must be set; every day receives the same values.
                onRows.invoke(deltaRows, day, excludedIncome.get()!!, excludedExpense.get()!!)
            }
            // Set only after all days are handled, so the next call starts from this date.
            previousDate.set(date)
        }
        return false
    }
}
