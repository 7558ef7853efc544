/*
 * A function object that returns a plan row's fact amount unchanged.
 */
package ru.dalretra.mobile.domain.service.plan

import ru.dalretra.mobile.platform.Decimal

internal object PlanServiceCalculateTotalsFactClosure : (PlanRow) -> Decimal {
    override fun invoke(row: PlanRow): Decimal = row.fact
}
