/*
 * Immutable result handed to CalculationMethodListener: the stored method, the cumulative forecast
 * amount in the user's currency, and the forecast period.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.calculationmethod

import amount.Amount
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetCalculationMethod
import ru.dalretra.mobile.domain.period.Period

data class CalculationMethod(
    val method: SmartBudgetCalculationMethod,
    /** accumulated forecast amount */
    val accumulated: Amount<*>,
    val period: Period
)
