/*
 * Income and outcome totals for one account, in native and main currency, with private parts; zero
 * defaults make BalanceChange() change nothing.
 */
package ru.dalretra.mobile.domain.service.balance

import ru.dalretra.mobile.platform.Decimal

internal data class BalanceChange(
    val income: Decimal = Decimal.zero,
    val incomeInMainCurrency: Decimal = Decimal.zero,
    val privateIncome: Decimal = Decimal.zero,
    val privateIncomeInMainCurrency: Decimal = Decimal.zero,
    val outcome: Decimal = Decimal.zero,
    val outcomeInMainCurrency: Decimal = Decimal.zero,
    val privateOutcome: Decimal = Decimal.zero,
    val privateOutcomeInMainCurrency: Decimal = Decimal.zero
)
