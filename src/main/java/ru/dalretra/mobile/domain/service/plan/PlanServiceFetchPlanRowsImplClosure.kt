/*
 * A callback that stores its results in atomic references shared with the caller, who reads the
 * plan rows, the income and the expense after it runs. The date argument is ignored.
 */
package ru.dalretra.mobile.domain.service.plan

import java.util.concurrent.atomic.AtomicReference
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate

internal class PlanServiceFetchPlanRowsImplClosure(
    private val rows: AtomicReference<List<PlanRow>?>,
    private val excludedIncome: AtomicReference<Decimal?>,
    private val excludedExpense: AtomicReference<Decimal?>
) : (List<PlanRow>, PlatformDate, Decimal, Decimal) -> Unit {

    override fun invoke(
        plans: List<PlanRow>,
        date: PlatformDate,
        income: Decimal,
        expense: Decimal
    ) {
        rows.set(plans)
        excludedIncome.set(income)
        excludedExpense.set(expense)
    }
}
