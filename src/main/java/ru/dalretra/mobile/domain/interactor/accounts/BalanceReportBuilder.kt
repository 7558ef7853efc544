/*
 * Sums account rows into balance figures in the default currency. calculateBalance turns each
 * AccountItem into an AccountBalanceItem and returns what BalanceService.sum gives. buildReport
 * makes one pass that splits ordinary from debt accounts, positive from negative balances, and all
 * accounts from in-balance ones. Positive ordinary accounts are also grouped by their own currency
 * to build currency rows sorted by share.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import app.budget.Instrument2.Data as Currency
import amount.Amount
import app.accounts.view.BalanceReport
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem
import ru.dalretra.mobile.domain.service.balance.AccountBalanceItem
import ru.dalretra.mobile.domain.service.balance.BalanceService
import ru.dalretra.mobile.platform.Decimal

class BalanceReportBuilder(
    private val defaultCurrency: Currency
) {
    fun calculateBalance(accounts: Collection<AccountListItem>): Triple<Amount<Currency>, Amount<Currency>, Amount<Currency>?> {
        val items = accounts
            .filterIsInstance<AccountItem>()
            .map {
                AccountBalanceItem(
                    isDebt = it.type == AccountItem.Type.DEBT,
                    isInBalance = it.isInBalance,
                    balanceInMainCurrency = it.balanceMainCurrency.sum,
                    availableInMainCurrency = it.availableMainCurrency?.sum
                )
            }
        return BalanceService.sum(items, defaultCurrency)
    }

    /**
     * All sums use balanceMainCurrency; the WithoutOffBalance sums take only accounts with
     * isInBalance set.
     */
    fun buildReport(accounts: Collection<AccountListItem>): BalanceReport {
        var positiveSum = Decimal.ZERO
        var negativeSum = Decimal.ZERO
        var positiveSumWithoutOffBalance = Decimal.ZERO
        var negativeSumWithoutOffBalance = Decimal.ZERO
        var available = Decimal.ZERO
        var positiveDebt = Decimal.ZERO
        var negativeDebt = Decimal.ZERO
        var peopleSumWithoutOffBalance = Decimal.ZERO
        val accountsByCurrency = hashMapOf<Currency, MutableList<AccountItem>>()
        for (item in accounts) {
            val account = item as? AccountItem ?: continue
            val sum = account.balanceMainCurrency.sum
            // A positive debt balance goes to lend; anything else goes to debt as an absolute
            // value. In-balance debts add to the people sum with their sign.
            if (account.type == AccountItem.Type.DEBT) {
                if (account.balanceMainCurrency.signum() > 0) {
                    positiveDebt += sum
                } else {
                    negativeDebt += sum.abs()
                }
                if (account.isInBalance) {
                    peopleSumWithoutOffBalance += sum
                }
            } else {
                if (account.balanceMainCurrency.signum() > 0) {
                    positiveSum += sum
                    if (account.isInBalance) {
                        positiveSumWithoutOffBalance += sum
                    }
                    // Only positive ordinary accounts are grouped, keyed by the instrument of
                    // their own balance, so the currency rows split positiveSum.
                    accountsByCurrency.getOrPut(account.balance.instrument) { mutableListOf() }.add(account)
                } else {
                    negativeSum += sum.abs()
                    if (account.isInBalance) {
                        negativeSumWithoutOffBalance += sum.abs()
                    }
                }
                // Uses the available amount when positive, else a positive balance; an account
                // with neither adds nothing.
                val amount = account.availableMainCurrency
                if (amount != null && amount.signum() > 0) {
                    available += amount.sum
                } else if (account.balanceMainCurrency.signum() > 0) {
                    available += sum
                }
            }
        }
        // Negatives were kept as absolute values, so subtracting them restores the signed total.
        // Example: accounts +500 and -200 with debts +100 and -50 give 500 - 200 + 100 - 50 = 350.
        val resultSum = positiveSum - negativeSum + positiveDebt - negativeDebt
        // The people sum is already signed, so it is added as it stands.
        val resultSumWithoutOffBalance = positiveSumWithoutOffBalance - negativeSumWithoutOffBalance + peopleSumWithoutOffBalance
        return BalanceReport(
            totalHave = Amount(positiveSum, defaultCurrency),
            totalMinus = Amount(negativeSum, defaultCurrency),
            totalBalance = Amount(resultSum, defaultCurrency),
            have = Amount(positiveSumWithoutOffBalance, defaultCurrency),
            minus = Amount(negativeSumWithoutOffBalance, defaultCurrency),
            balance = Amount(resultSumWithoutOffBalance, defaultCurrency),
            available = Amount(available, defaultCurrency),
            debt = Amount(negativeDebt, defaultCurrency),
            lend = Amount(positiveDebt, defaultCurrency),
            currencyReports = buildCurrencyRows(accountsByCurrency, positiveSum)
        )
    }

    /**
     * For each currency, sum is in that currency and equivalent in the main currency; percent is
     * equivalent as a share of positiveSum. Example: equivalents 300 and 700 with positiveSum 1000
     * give 30 and 70, and 70 comes first.
     */
    private fun buildCurrencyRows(
        accountsByCurrency: HashMap<Currency, MutableList<AccountItem>>,
        positiveSum: Decimal
    ): List<BalanceReport.CurrencyBalanceReport> {
        val rows = mutableListOf<BalanceReport.CurrencyBalanceReport>()
        accountsByCurrency.forEach { (currency, accounts) ->
            var currencySum = Decimal.ZERO
            accounts.forEach { account ->
                currencySum += account.balance.sum
            }
            var balanceSum = Decimal.ZERO
            accounts.forEach { account ->
                balanceSum += account.balanceMainCurrency.sum
            }
            val row = BalanceReport.CurrencyBalanceReport(
                id = currency.code,
                symbol = currency.symbol,
                sum = currencySum,
                equivalent = balanceSum,
                percent = if (positiveSum.signum() > 0) Decimal(100) * balanceSum / positiveSum else Decimal(100)
            )
            rows.add(row)
        }
        // Rows come from a HashMap, so rows with equal percent have no fixed order.
        return rows.sortedByDescending { it.percent }
    }
}
