/*
 * Notified with the new CalculationMethod whenever the method changes.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.calculationmethod;

public interface CalculationMethodListener {

    void onMethodChanged(CalculationMethod calculationMethod);
}
