/*
 * A start event and a loaded SmartBudgetSettings value handed back for display.
 */
package ru.dalretra.mobile.presentation.presenter.smartbudget;

import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetSettings;

public interface SmartBudgetActions {
    void onStart();
    void onBudgetLoaded(SmartBudgetSettings settings);
}
