/*
 * Adds each planned amount that is not before now to a per-date map, choosing the income or
 * expense map by the row id's isIncome flag. The signature fits the onReminderMarker callback of
 * PlanServiceCalculatePlanRowsOnTransactionDateClosure.
 */
package ru.dalretra.mobile.domain.service.plan

import java.util.concurrent.atomic.AtomicReference
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate

internal class PlanServiceCalculateMonthTotalsClosure2(
    private val incomePlanned: AtomicReference<HashMap<PlatformDate, Decimal>?>,
    private val expensePlanned: AtomicReference<HashMap<PlatformDate, Decimal>?>
) : (BudgetRow.RowId, Decimal, PlatformDate, MoneyOperation.State, Boolean) -> Unit {

    override fun invoke(
        budgetId: BudgetRow.RowId,
        sum: Decimal,
        date: PlatformDate,
        state: MoneyOperation.State,
        isBeforeNow: Boolean
    ) {
        if (state == MoneyOperation.State.PLANNED && !isBeforeNow) {
            // Both maps must already be set, for example by
            // PlanServiceCalculateMonthTotalsClosure, or get()!! throws. Example: planned expenses
            // of 100 and 50 on one date leave 150 under that date.
            val map = if (budgetId.isIncome) incomePlanned.get()!! else expensePlanned.get()!!
            map[date] = (map[date] ?: Decimal.ZERO).add(sum)
        }
    }
}
