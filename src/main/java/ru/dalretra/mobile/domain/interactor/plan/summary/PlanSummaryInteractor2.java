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
    PlatformDate getSummaryData();

    Object loadSummaryData(Continuation continuation);

    Object fetchSummaryRows(PlatformDate date, Continuation continuation);

    List getPeriodRows(Period period);

    List getSummaryRows(Period period);

    Object fetchSummaryData(List<MonthPeriod> periods, Continuation continuation);

    List getTotalRows(MonthPeriod monthPeriod);

    Amount getPeriodField(MonthPeriod monthPeriod);

    Amount getTotalField(MonthPeriod monthPeriod);

    List getDailyRows(MonthPeriod monthPeriod);

    Amount getBalanceField(Period period);

    Amount getExpenseField(Period period);

    Amount getIncomeField(Period period);

    Object fetchSummarySafeToSpend(PlatformDate date, Continuation continuation);

    Object loadSummaryTotals(Continuation continuation);

    Object loadSummaryCounts(Continuation continuation);

    Object refreshSummary(Continuation continuation);

    boolean isSummaryEmpty();

    Object loadSummaryBalance(Continuation continuation);

    Object setSummaryVisible(boolean visible, Continuation continuation);

    boolean isSummaryExpanded();

    PlanSummaryChart getSummaryChart(MonthPeriod monthPeriod);

    Integer getTotalCount(MonthPeriod monthPeriod);
}
