/*
 * A function object that returns a plan row's budget amount unchanged.
 */
package ru.dalretra.mobile.domain.service.plan

import ru.dalretra.mobile.platform.Decimal

internal object PlanServiceCalculateTotalsBudgetClosure : (PlanRow) -> Decimal {
    override fun invoke(row: PlanRow): Decimal = row.budget
}
