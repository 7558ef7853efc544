/*
 * Callback that hands the changed PlanSummaryRow to its receiver through onDataChanged.
 */
package ru.dalretra.mobile.domain.interactor.plan.category;

import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow;

public interface PlanCategorySummaryListener {
    void onDataChanged(PlanSummaryRow planSummaryRow);
}
