/*
 * Presenter contract for the budget screen. It receives view events such as edits, renames, saves,
 * copy actions, period changes and retries, plus switches for copy, edit mode and refreshing.
 */
package ru.dalretra.android.viper.modules.budget;

import mvp.BasePresenter;

import ru.dalretra.android.viper.domain.budget.BudgetService;

public interface BudgetPresenter extends BasePresenter {
    void onBack();

    void onBudgetEdited(int i, int i2, BudgetService.BudgetVO budgetVO);

    void onBudgetRenamed(int i, int i2, BudgetService.BudgetVO budgetVO, String str);

    void onBudgetSaved(int i, int i2, BudgetService.BudgetVO budgetVO);

    void onCopyAction(BudgetCopyAction budgetCopyAction);

    void onPeriodChanged(int i);

    void onRetry();

    void setCopyEnabled(boolean z);

    void setEditMode(boolean z);

    void setRefreshing(boolean z);

    void onStart();
    void onError();
}
