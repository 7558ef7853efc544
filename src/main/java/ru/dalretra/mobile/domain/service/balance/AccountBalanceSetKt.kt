/*
 * Moves a set of balances by each account's summed changes from a BalanceCalculator. addChange
 * takes income off and puts outcome back, and subtractChange does the opposite, so applying one
 * after the other gives back the starting balance.
 */
package ru.dalretra.mobile.domain.service.balance

import range.DateRange

/**
 * Each account's changes are summed over a DateRange built with no arguments.
 */
internal fun Set<AccountBalance>.addChanges(calculator: BalanceCalculator): Set<AccountBalance> = map { it.addChange(calculator.sumChanges(it.accountId, DateRange())) }.toSet()

/**
 * Example: balance 100 with income 30 and outcome 10 becomes 80, while subtractChange would make
 * it 120; the private and main-currency fields follow the same rule.
 */
internal fun AccountBalance.addChange(change: BalanceChange): AccountBalance {
    return copy(
        balance = balance - change.income + change.outcome,
        balanceInMainCurrency = balanceInMainCurrency - change.incomeInMainCurrency + change.outcomeInMainCurrency,
        privateBalance = privateBalance - change.privateIncome + change.privateOutcome,
        privateBalanceInMainCurrency = privateBalanceInMainCurrency - change.privateIncomeInMainCurrency + change.privateOutcomeInMainCurrency
    )
}

internal fun Set<AccountBalance>.subtractChanges(calculator: BalanceCalculator): Set<AccountBalance> = map { it.subtractChange(calculator.sumChanges(it.accountId, DateRange())) }.toSet()

internal fun AccountBalance.subtractChange(change: BalanceChange): AccountBalance {
    return copy(
        balance = balance + change.income - change.outcome,
        balanceInMainCurrency = balanceInMainCurrency + change.incomeInMainCurrency - change.outcomeInMainCurrency,
        privateBalance = privateBalance + change.privateIncome - change.privateOutcome,
        privateBalanceInMainCurrency = privateBalanceInMainCurrency + change.privateIncomeInMainCurrency - change.privateOutcomeInMainCurrency
    )
}
