/*
 * Reads and writes the smart budget calculation method through coroutine Continuations.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.calculationmethod;

import kotlin.coroutines.Continuation;
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetCalculationMethod;

public interface CalculationMethodSource {
    Object getCalculationMethod(Continuation<? super CalculationMethod> continuation);

    /**
     * The getter completes with a CalculationMethod object, but the setter takes only the
     * SmartBudgetCalculationMethod enum value.
     */
    Object setCalculationMethod(SmartBudgetCalculationMethod smartBudgetCalculationMethod, Continuation continuation);
}
