/*
 * Category summaries keyed by a BudgetRow.RowId and a MonthPeriod. loadCategorySummary is the
 * suspending load. getCategoryRows and getCategorySummary return a raw List and a PlanSummaryRow
 * synchronously for the same key pair.
 */
package ru.dalretra.mobile.domain.interactor.plan.category;

import java.util.List;

import kotlin.coroutines.Continuation;

import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow;
import ru.dalretra.mobile.domain.period.MonthPeriod;
import ru.dalretra.mobile.domain.service.budget.BudgetRow;

public interface PlanCategorySummaryProvider {
    List getCategoryRows(BudgetRow.RowId rowId, MonthPeriod monthPeriod);

    PlanSummaryRow getCategorySummary(BudgetRow.RowId rowId, MonthPeriod monthPeriod);

    Object loadCategorySummary(BudgetRow.RowId rowId, MonthPeriod monthPeriod, Continuation continuation);
}
