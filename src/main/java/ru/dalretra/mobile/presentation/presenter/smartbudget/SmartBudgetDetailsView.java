/*
 * Shows a SmartBudgetVO with a bindings flag, a SmartBudgetPeriod, or an empty state, and also
 * declares retry and close handlers.
 */
package ru.dalretra.mobile.presentation.presenter.smartbudget;

import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetPeriod;
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO;

public interface SmartBudgetDetailsView {
    void showBudget(SmartBudgetVO data, boolean bindings);
    void showPeriod(SmartBudgetPeriod period);
    void showEmptyState();
    void onRetry();
    void onClose();
}
