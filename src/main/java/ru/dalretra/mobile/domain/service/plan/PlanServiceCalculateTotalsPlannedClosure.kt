/*
 * A function object that returns a plan row's planned amount unchanged.
 */
package ru.dalretra.mobile.domain.service.plan

import ru.dalretra.mobile.platform.Decimal

internal object PlanServiceCalculateTotalsPlannedClosure : (PlanRow) -> Decimal {
    override fun invoke(row: PlanRow): Decimal = row.planned
}
