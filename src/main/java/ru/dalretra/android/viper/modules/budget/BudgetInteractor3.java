package ru.dalretra.android.viper.modules.budget;

import java.util.List;

import ru.dalretra.android.viper.domain.budget.BudgetService;

import sb.a_2;
import sb.h_2;
import sb.n_2;

/**
 * Budget editing operations; save and copy return n_2 results that callers must handle.
 */
public interface BudgetInteractor3 {
    void cancel();

    boolean hasChanges();

    h_2 prepareItems(List list);

    void refresh();

    void reset();

    a_2 fetchItems(List list);

    n_2 saveBudget(BudgetService.BudgetVO budgetVO);
    n_2 copyBudget(BudgetService.BudgetVO budgetVO, List list, int i);
    /**
     * The BudgetCopyAction picks whether fact or plan values are copied across the given lists.
     */
    n_2 copyBudgets(List list, List list2, BudgetCopyAction budgetCopyAction);
}
