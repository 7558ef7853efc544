/*
 * Maps a plan row to its amount, for use as a row-to-Decimal selector.
 */
package ru.dalretra.mobile.domain.service.plan

import ru.dalretra.mobile.platform.Decimal

internal object PlanServiceCalculateExchangeDifferenceFactClosure : (PlanRow) -> Decimal {

    override fun invoke(it: PlanRow): Decimal {
        return it.amount
    }
}
