/*
 * Selects a plan row's amount, exactly as PlanServiceCalculateExchangeDifferenceFactClosure does.
 */
package ru.dalretra.mobile.domain.service.plan

import ru.dalretra.mobile.platform.Decimal

internal object PlanServiceCalculateExchangeDifferenceFactClosure2 : (PlanRow) -> Decimal {

    override fun invoke(it: PlanRow): Decimal {
        return it.amount
    }
}
