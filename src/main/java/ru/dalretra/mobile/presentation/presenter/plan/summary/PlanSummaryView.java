/*
 * Plan summary display: the PlanOperationTemplate summary, the current month period, a per-period
 * summary with optional animation, loading and empty states, and opening a category or budget by
 * id.
 */
package ru.dalretra.mobile.presentation.presenter.plan.summary;

import domain.plan.format.PlanOperationTemplate;
import ru.dalretra.mobile.domain.period.MonthPeriod;

public interface PlanSummaryView {
    void showSummary(PlanOperationTemplate data);
    void setPeriod(MonthPeriod period);
    void showPeriodSummary(MonthPeriod period, boolean animate);
    void openCategory(String categoryId);
    void openBudget(String categoryId);
    void hideLoading();

    void showEmptyState();
}
