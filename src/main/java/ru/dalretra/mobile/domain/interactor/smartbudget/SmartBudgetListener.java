/*
 * Receives the new SmartBudgetVO each time the budget changes.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget;

public interface SmartBudgetListener {
    void onBudgetChanged(SmartBudgetVO smartBudgetVO);
}
