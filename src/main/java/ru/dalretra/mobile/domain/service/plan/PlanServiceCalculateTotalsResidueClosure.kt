/*
 * A function object that returns a plan row's residue amount unchanged.
 */
package ru.dalretra.mobile.domain.service.plan

import ru.dalretra.mobile.platform.Decimal

internal object PlanServiceCalculateTotalsResidueClosure : (PlanRow) -> Decimal {
    override fun invoke(row: PlanRow): Decimal = row.residue
}
