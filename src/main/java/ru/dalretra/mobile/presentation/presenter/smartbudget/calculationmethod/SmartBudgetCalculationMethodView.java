/*
 * Shows a CalculationMethod from the calculationmethod package and can dismiss itself.
 */
package ru.dalretra.mobile.presentation.presenter.smartbudget.calculationmethod;

import ru.dalretra.mobile.domain.interactor.smartbudget.calculationmethod.CalculationMethod;

public interface SmartBudgetCalculationMethodView {
    void dismiss();
    void showCalculationMethod(CalculationMethod calculationMethod);
}
