/*
 * Callbacks from the budget UI: one reports an action on a budget with a Predicate, the other a
 * selection.
 */
package ru.dalretra.android.viper.modules.budget;

import ru.dalretra.android.viper.domain.budget.BudgetService;

import predicate.Predicate;

public interface BudgetCallback {
    void onBudgetAction(BudgetService.BudgetVO budgetVO, Predicate predicate);

    void onBudgetSelected(BudgetService.BudgetVO budgetVO);
}
