/*
 * One suspending load of the unplanned summary for a MonthPeriod, taking an enabled flag.
 */
package ru.dalretra.mobile.domain.interactor.plan.unplannedsummary;

import kotlin.coroutines.Continuation;

import ru.dalretra.mobile.domain.period.MonthPeriod;

public interface UnplannedSummaryInteractor {
    Object loadUnplannedSummary(boolean enabled, MonthPeriod monthPeriod, Continuation continuation);
}
