/*
 * Holds a month and, whenever it is called as a function, builds a PeriodListIndex over that month
 * and returns it as a ChangeTimeline.
 */
package ru.dalretra.mobile.domain.service.budget

import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.range.index.PeriodListIndex
import navigable.ChangeTimeline

internal class BudgetServiceGetTableClosure(
    private val month: MonthPeriod
): () -> ChangeTimeline {
    override fun invoke(): ChangeTimeline {
        // Each call constructs a fresh index.
        return PeriodListIndex(month)
    }
}
