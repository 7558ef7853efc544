/*
 * Renders a SmartBudgetSettings value passed in whole.
 */
package ru.dalretra.mobile.presentation.presenter.smartbudget;

import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetSettings;

public interface SmartBudgetView {
    void showSmartBudget(SmartBudgetSettings settings);
}
