/*
 * Holds mutable state for one budget month: its period, calculator, fact and plan sum calculators,
 * two flags that start false and two id sets that start empty.
 */
package ru.dalretra.mobile.domain.service.budget

import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.balance.BalanceCalculator

internal class BudgetMonthState(
    val month: MonthPeriod,
    val calculator: BudgetCalculatorImpl,
    val factSum: BalanceCalculator,
    val planSum: BalanceCalculator
) {
  var planned: Boolean = false

  var factual: Boolean = false
  var usedIdSet: Set<Any> = emptySet()

  var changedIds: Set<Any> = emptySet()

}
