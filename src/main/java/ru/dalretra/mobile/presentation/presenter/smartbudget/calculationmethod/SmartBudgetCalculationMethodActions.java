/*
 * Reports a chosen SmartBudgetCalculationMethod, plus a separate click event that carries no
 * argument.
 */
package ru.dalretra.mobile.presentation.presenter.smartbudget.calculationmethod;

import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetCalculationMethod;

public interface SmartBudgetCalculationMethodActions {
    void onMethodSelected(SmartBudgetCalculationMethod method);
    void onCalculationMethodClicked();
}
