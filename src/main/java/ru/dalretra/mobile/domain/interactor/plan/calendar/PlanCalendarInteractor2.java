/*
 * Calendar operations over periods. The synchronous methods count days, weeks or months and build
 * nested CalendarDay lists or a flat PlannedOperationVO list. The suspending methods load a
 * MonthPeriod, save a PlatformDate, and save a list of periods, resuming with a list of Period.
 */
package ru.dalretra.mobile.domain.interactor.plan.calendar;

import java.util.List;

import kotlin.coroutines.Continuation;

import ru.dalretra.mobile.domain.period.MonthPeriod;
import ru.dalretra.mobile.domain.period.Period;

public interface PlanCalendarInteractor2 {
    int countDaysInPeriod(Period period);

    int countMonthsIn(MonthPeriod monthPeriod);

    int countWeeksInPeriod(Period period);

    ru.dalretra.mobile.platform.PlatformDate getCalendar();

    List<List<CalendarDay>> getDaysInPeriod(Period period);

    List<List<CalendarDay>> getMonthsInPeriod(Period period);

    List<PlannedOperationVO> getWeeksInPeriod(Period period);

    Object loadCalendar(Continuation<? super MonthPeriod> continuation);

    Object saveCalendar(ru.dalretra.mobile.platform.PlatformDate platformDate, Continuation<? super kotlin.Unit> continuation);

    Object saveDays(List<Period> list, Continuation<? super List<Period>> continuation);
}
