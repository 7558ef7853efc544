package ru.dalretra.mobile.domain.interactor.plan.summary;

import java.util.List;

import kotlin.coroutines.Continuation;

import amount.Amount;
import ru.dalretra.mobile.domain.period.MonthPeriod;
import ru.dalretra.mobile.domain.period.Period;
import ru.dalretra.mobile.platform.PlatformDate;

/**
 * Getters take either a general Period or a MonthPeriod; the load, refresh, save and update
 * methods suspend.
 */
public interface PlanSummaryInteractor2 {
    Amount getBalanceField(Period period);

    PlatformDate getCurrentDate();

    Integer getDayCount(MonthPeriod monthPeriod);

    Amount getMonthTotalField(MonthPeriod monthPeriod);

    List getPeriodRows(Period period);

    Amount getPlannedField(Period period);

    PlanSummaryChart getSummaryChart(MonthPeriod monthPeriod);

    List getSummaryDaily(MonthPeriod monthPeriod);

    Amount getSummaryField(MonthPeriod monthPeriod);

    List getSummaryRows(Period period);

    List getSummaryTotals(MonthPeriod monthPeriod);

    Amount getTotalField(Period period);

    boolean isSummaryEmpty();

    boolean isSummaryLoaded();

    Object loadSummaryBalance(Continuation continuation);

    Object loadSummaryChart(Continuation continuation);

    Object loadSummaryData(Continuation continuation);

    Object refreshSummary(Continuation continuation);

    Object reloadSummary(Continuation continuation);

    Object saveSummaryExpanded(boolean expanded, Continuation continuation);

    Object saveSummaryRows(List list, Continuation continuation);

    Object updateSummaryChart(PlatformDate platformDate, Continuation continuation);

    Object updateSummaryData(PlatformDate platformDate, Continuation continuation);
}
