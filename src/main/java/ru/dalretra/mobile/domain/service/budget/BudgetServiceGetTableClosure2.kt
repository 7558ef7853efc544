/*
 * Keeps a month and, when invoked as a function, returns a PeriodListIndex for that month, typed
 * as a ChangeTimeline.
 */
package ru.dalretra.mobile.domain.service.budget

import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.range.index.PeriodListIndex
import navigable.ChangeTimeline

internal class BudgetServiceGetTableClosure2(
    private val month: MonthPeriod
): () -> ChangeTimeline {
    override fun invoke(): ChangeTimeline {
        // A fresh index is constructed on every call.
        return PeriodListIndex(month)
    }
}
