/*
 * Shows a month period with caption text and a next flag, categories from a PlanOperationTemplate,
 * and single budget rows with a zero-budget flag; opens a category or its budget by id.
 */
package ru.dalretra.mobile.presentation.presenter.plan.category;

import domain.plan.format.PlanOperationTemplate;
import ru.dalretra.mobile.domain.period.MonthPeriod;
import ru.dalretra.mobile.domain.service.budget.BudgetRow;

public interface PlanCategoryView {
    void showPeriod(MonthPeriod period, String text, boolean next);
    void showCategories(PlanOperationTemplate data);
    void showRow(BudgetRow.RowId rowId, MonthPeriod monthPeriod, boolean zeroBudget);
    void openCategory(String categoryId);
    void openBudget(String categoryId);
}
