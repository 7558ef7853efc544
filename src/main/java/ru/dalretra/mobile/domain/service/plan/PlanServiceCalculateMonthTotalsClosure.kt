/*
 * Replaces the shared income and expense planned-sum maps with new empty maps on each call and
 * ignores the date passed in. Its (PlatformDate) -> Unit shape fits the onDate callback of
 * PlanServiceCalculatePlanRowsOnTransactionDateClosure, which runs onDate before each day's
 * markers.
 */
package ru.dalretra.mobile.domain.service.plan

import java.util.concurrent.atomic.AtomicReference
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate

internal class PlanServiceCalculateMonthTotalsClosure(
    private val incomePlanned: AtomicReference<HashMap<PlatformDate, Decimal>?>,
    private val expensePlanned: AtomicReference<HashMap<PlatformDate, Decimal>?>
) : (PlatformDate) -> Unit {

    override fun invoke(it: PlatformDate) {
        incomePlanned.set(hashMapOf())
        expensePlanned.set(hashMapOf())
    }
}
