/*
 * Adds two BalanceChange values field by field, so the all-zero default is its neutral element;
 * BalanceCalculator uses it to merge same-date changes and to total a date range.
 */
package ru.dalretra.mobile.domain.service.balance

internal operator fun BalanceChange.plus(other: BalanceChange): BalanceChange {
    return BalanceChange(
        income = income + other.income,
        incomeInMainCurrency = incomeInMainCurrency + other.incomeInMainCurrency,
        privateIncome = privateIncome + other.privateIncome,
        privateIncomeInMainCurrency = privateIncomeInMainCurrency + other.privateIncomeInMainCurrency,
        outcome = outcome + other.outcome,
        outcomeInMainCurrency = outcomeInMainCurrency + other.outcomeInMainCurrency,
        privateOutcome = privateOutcome + other.privateOutcome,
        privateOutcomeInMainCurrency = privateOutcomeInMainCurrency + other.privateOutcomeInMainCurrency
    )
}
