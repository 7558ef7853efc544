/*
 * Builds a financial health notification for the month containing today by comparing spending so
 * far with earlier months. Every sum comes from sumTransactions, which fetches the user's
 * transactions in a date range and adds the non-negative second part of each splitAmounts result.
 * countActiveMonths decides how many past months qualify. With none, calculate reports the month
 * total with the overall balance from totalBalance and debtBalance. Otherwise it reports the
 * percent difference against a weighted average of past months over matching day spans. The lazy
 * user and accounts are read once and shared by all queries.
 */
package ru.dalretra.mobile.domain.service.infonotifications

import amount.Amount
import range.DateRange
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.entity.User
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.domain.model.predicate.MoneyObjectPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.instrument.convert
import ru.dalretra.mobile.domain.service.report.CalculationContext
import ru.dalretra.mobile.domain.service.report.splitAmounts
import ru.dalretra.mobile.platform.DateBuilder
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.RoundingMode
import ru.dalretra.mobile.platform.addDays
import ru.dalretra.mobile.platform.toDateBuilder
import ru.dalretra.mobile.platform.weightedAverage

class FinancialHealthNotificationCalculator(
    private val context: ManagedObjectContext,
    private val today: PlatformDate,
    private val monthCount: Int,
) {
    /**
     * Serves both as the transaction count a month needs to count as active and as the fetch
     * limit, so no month loads more than 40 ids.
     */
    private val minTransactions = 40

    private val minMonths = 1
    /**
     * Caps the backward walk, so calculate averages at most five past sums.
     */
    private val monthsToCheck = 5

    val user: User by lazy {
        context.user
    }
    /**
     * Fetched once per calculator and reused for every account id filter built afterwards.
     */
    val accounts: Map<String, Account> by lazy {
        context.fetch(FetchRequest(Account::class)).associateBy(Account::id)
    }

    /**
     * Each split's second value is clamped at zero, so no transaction can lower the total; an
     * empty range gives zero.
     */
    private fun sumTransactions(start: PlatformDate, end: PlatformDate): Decimal {
        val accountIds = MoneyObjectPredicate.accountIdsOf(accounts.values, user)
        val request = FetchRequest(
            Transaction::class,
            TransactionFilter2(
                date = DateRange(start, end),
                accountIds = accountIds
            ),
            propertyKeys = setOf(
                MoneyOperation.stateRefProperty,
                MoneyObject.incomeProperty,
                MoneyObject.incomeAccountProperty,
                MoneyObject.outcomeProperty,
                MoneyObject.outcomeAccountProperty,
            )
        )
        val calculationContext = CalculationContext(
            balanceAccounts = accountIds,
            debtOnly = true
        )
        return context.fetch(request).fold(Decimal.ZERO) { sum, it ->
            sum + splitAmounts(it, user.instrument, calculationContext).second.coerceAtLeast(Decimal.ZERO)
        }
    }

    /**
     * Walks back from the previous month and counts consecutive months with at least 40
     * transactions, stopping at the first that falls short; e.g. 52 last month and 12 the month
     * before gives 1.
     */
    private fun countActiveMonths(): Int {
        var months = MonthPeriod(today, monthCount)
        var count = 0
        for (i in 0 until monthsToCheck) {
            months = months.shift(-1)

            // The range runs from this period's start to the next period's start, and the limit
            // keeps the size check from loading more than 40 rows.
            if (context.fetch(
                    FetchRequest(
                        Transaction::class,
                        TransactionFilter2(
                            date = DateRange(months.startDate, months.shift(1).startDate),
                            accountIds = MoneyObjectPredicate.accountIdsOf(accounts.values, user)
                        ),
                        setOf(ManagedObject.idKey),
                        limit = minTransactions,
                    )
                ).size < minTransactions
            ) {
                break
            }
            count++
        }
        return count
    }

    /**
     * Sums the user's accounts in the user's instrument: accounts out of balance add zero, debt
     * accounts are recomputed from their transactions, and others convert balance2 as of today.
     */
    private fun totalBalance(): Decimal =
        context.fetch(FetchRequest(Account::class, AccountPredicate(user = user.id))).fold(Decimal.ZERO) { sum, it ->
            sum + when {
                !it.isInBalance2 -> Decimal.ZERO
                it.type2 == Account.Type.DEBT -> debtBalance(it)
                else -> convert(user.instrument, it.balance2, it.instrument3, today)
            }
        }

    /**
     * Adds first minus second of each split over every transaction touching the account, with only
     * this account as the balance account; no transactions give zero.
     */
    private fun debtBalance(account: Account): Decimal {
        val transactions = context.fetch(FetchRequest(
            Transaction::class, TransactionFilter2(accountIds = listOf(account.id)),
            propertyKeys = setOf(
                MoneyObject.incomeProperty,
                MoneyObject.incomeAccountProperty,
                MoneyObject.outcomeProperty,
                MoneyObject.outcomeAccountProperty,
                MoneyOperation.stateRefProperty,
                MoneyObject.payeeProperty,
                MoneyObject.merchantProperty,
            )
        )
        )
        val calculationContext = CalculationContext(balanceAccounts = setOf(account.id))
        return transactions.fold(Decimal.ZERO) { sum, it ->
            val amounts = splitAmounts(it, user.instrument, calculationContext)
            sum + (amounts.first - amounts.second)
        }
    }

    fun calculate(): FinancialHealthNotification {
        val instrument = user.instrument.currency
        val month = MonthPeriod(today, monthCount)

        val total = sumTransactions(month.startDate, today.addDays(1))
        val monthsWithExpenses = countActiveMonths()
        // Since minMonths is 1, this path runs only when last month had fewer than 40
        // transactions, and no percent is reported.
        if (monthsWithExpenses < minMonths) {
            return FinancialHealthNotification(
                month = month,
                total = Amount(total, instrument),
                balance = Amount(totalBalance(), instrument),
            )
        }

        val currentMonthDays = today.toDateBuilder().get(DateBuilder.day)
        // On the last day of the month past months are compared as whole months
        val isLastDay = today.addDays(1).toDateBuilder().get(DateBuilder.day) < currentMonthDays
        // Index it covers the period it+1 months back. On Mar 15, index 0 runs from February's
        // period start to Feb 16, matching the days elapsed this month. On Mar 31 the end is set
        // to Mar 1, so February counts whole.
        val pastMonthsSums = (0 until monthsWithExpenses).map {
            sumTransactions(
                month.shift(-it - 1).startDate,
                if (isLastDay) {
                    today.toDateBuilder().run {
                        add(DateBuilder.month, -it)
                        set(DateBuilder.day, 1)
                        build()
                    }
                } else {
                    today.toDateBuilder().run {
                        add(DateBuilder.month, -it - 1)
                        add(DateBuilder.day, 1)
                        build()
                    }
                }
            )
        }
        // The weight passed is 3/(n+1), e.g. 0.75 for four past sums.
        val average = weightedAverage(pastMonthsSums, 3.0 / (pastMonthsSums.size + 1))

        val percent = Decimal(
            when {
                // Percent change of this month against the average, e.g. total 1200 and average
                // 1000 give 20.00; averages under 0.01 report 100 instead of dividing by almost
                // nothing.
                average >= 0.01 -> total.doubleValue() * 100 / average - 100.00
                else -> 100.0
            }
        ).setScale2(2, RoundingMode.HALF_UP)

        return FinancialHealthNotification(
            month = month,
            total = Amount(total, instrument),
            percent = percent,
        )
    }
}
